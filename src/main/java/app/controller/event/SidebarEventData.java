/*
 * An immutable pair of a HierarchyKey and an arbitrary answer object, held in public final fields
 * that the constructor sets once; toString renders them as "SidebarEventData
 * [sidebarEventData=..., answerData=...]", printing "null" for missing values.
 */
package app.controller.event;

import app.dataaccess.model.HierarchyKey;

/**
 * Holds a sidebar event together with its answer data. */
public class SidebarEventData {

    public final HierarchyKey sidebarEventData;
    public final Object answerData;


    public SidebarEventData(HierarchyKey sidebarEventData, Object answerData) {
        this.sidebarEventData = sidebarEventData;
        this.answerData = answerData;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SidebarEventData [sidebarEventData=")
                .append(sidebarEventData)
                .append(", answerData=")
                .append(answerData)
                .append("]");
        return builder.toString();
    }

}
