/*
 * Simple XML model for an <items> root whose <action> children sit inline with no wrapper element;
 * the varargs constructor appends the given actions in order.
 */
package com.daldeto.doctoreleks.model.ActionXml;

import java.util.ArrayList;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "items")
public class ActionListModel {

    public ActionListModel(){
    }

    public ActionListModel(ActionModel... actions){
        for (ActionModel actionModel:actions) {
            ActionList.add(actionModel);
        }
    }

    @ElementList(inline=true)
    public ArrayList<ActionModel> ActionList = new ArrayList<>();
}
