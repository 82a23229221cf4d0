package com.daldeto.doctoreleks.adapter;

/**
 * Simple interface for a pager adapter that exposes a row of icons
 */
public interface IconPagerAdapter {
	/**
	 * @return The resource ID to be used as an icon representing the item at
	 *         the specified position in this adapter's data set.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * @return The number of pages to be displayed in the indicator.
	 */
	int getCount();

}
