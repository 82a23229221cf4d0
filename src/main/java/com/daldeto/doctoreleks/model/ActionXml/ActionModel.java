/*
 * Simple XML model of one <action> element, with a required <name> child and an optional <params>
 * list of request parameters.
 */
package com.daldeto.doctoreleks.model.ActionXml;

import com.daldeto.doctoreleks.model.RequestParameter;

import java.util.ArrayList;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "action")
public class ActionModel {

    public ActionModel(){

    }

    /**
     * Keeps the given list reference in place of the default empty list, so passing null leaves
     * ParamList null.
     */
    public ActionModel(String name, ArrayList<RequestParameter> params){
        this.Name = name;
        this.ParamList = params;
    }

    @Element(name = "name")
    public String Name;

    @ElementList(name = "params", required = false)
    public ArrayList<RequestParameter> ParamList = new ArrayList<>();
}
