/*
 * Pairs a key with the text shown for one combo box choice.
 */
package com.daldeto.doctoreleks.model;

public class ComboboxEntry {
    public String key;
    public String text;

    public ComboboxEntry(String key, String text)
    {
        this.key = key;
        this.text = text;
    }
}
