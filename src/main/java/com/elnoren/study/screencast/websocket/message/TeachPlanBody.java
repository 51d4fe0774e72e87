/*
 * The body of a teaching plan notice: an enum kind and a TeachPlanData holding the tab, the plan
 * id and a type string. All fields are final, so a body is fixed once the constructors have run.
 */
package com.elnoren.study.screencast.websocket.message;

/** The body of a teaching plan notice to the classroom screen. */
public class TeachPlanBody {
    public enum TeachPlanType {
        /** The plan's tab changed: 0 before class, 1 in class, 2 after class. */
        CHANGE_TAB
    }

    /** The tab shown of one plan. */
    public static class TeachPlanData {
        private final int tab;
        private final String teachPlanId;
        private final String type;

        public TeachPlanData(int tab, String teachPlanId, String type) {
            this.tab = tab;
            this.teachPlanId = teachPlanId;
            this.type = type;
        }
    }

    private final TeachPlanType type;
    private final TeachPlanData data;

    public TeachPlanBody(TeachPlanType type, TeachPlanData data) {
        this.type = type;
        this.data = data;
    }
}
