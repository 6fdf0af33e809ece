/*
 * Models the workflow section of an XML response as three optional child elements, Payment,
 * Register and Confirm. Each is read into a WorkFlowElement that names its first step and may
 * carry a Catalogs block listing named catalogs. The Simple XML framework builds this tree
 * top-down through the no-argument constructors. The fstep, count and nm attributes are required,
 * so parsing fails when an element that is present lacks its own attribute. Every class here
 * offers chained setters and field-by-field equals and hashCode, so equality of two workflows
 * descends through elements, catalogs and each catalog name.
 */
package com.renmelio.acquiring.network.response.objects;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;

public class WorkFlow {

    /**
     * A missing Payment element leaves this field null, and the same holds for Register and
     * Confirm below, so callers check each one before use.
     */
    @Element(name = "Payment", required = false)
    private WorkFlowElement paymentWorkflow;

    @Element(name = "Register", required = false)
    private WorkFlowElement registerWorkflow;

    @Element(name = "Confirm", required = false)
    private WorkFlowElement confirmWorkflow;

    public WorkFlow() {

    }

    /**
     * @return the paymentWorkflow
     */
    public WorkFlowElement getPaymentWorkflow() {
        return paymentWorkflow;
    }

    /**
     * @return the registerWorkflow
     */
    public WorkFlowElement getRegisterWorkflow() {
        return registerWorkflow;
    }

    /**
     * @return the confirmWorkflow
     */
    public WorkFlowElement getConfirmWorkflow() {
        return confirmWorkflow;
    }

    public WorkFlow paymentWorkflow(WorkFlowElement paymentWorkflow) {
        this.paymentWorkflow = paymentWorkflow;
        return this;
    }

    public WorkFlow registerWorkflow(WorkFlowElement registerWorkflow) {
        this.registerWorkflow = registerWorkflow;
        return this;
    }

    public WorkFlow confirmWorkflow(WorkFlowElement confirmWorkflow) {
        this.confirmWorkflow = confirmWorkflow;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        WorkFlow workFlow = (WorkFlow) o;

        // Compares the three elements in order, delegating to WorkFlowElement.equals, which in
        // turn compares first steps and catalogs.
        if (paymentWorkflow != null ? !paymentWorkflow.equals(workFlow.paymentWorkflow) : workFlow.paymentWorkflow != null)
            return false;
        if (registerWorkflow != null ? !registerWorkflow.equals(workFlow.registerWorkflow) : workFlow.registerWorkflow != null)
            return false;
        return confirmWorkflow != null ? confirmWorkflow.equals(workFlow.confirmWorkflow) : workFlow.confirmWorkflow == null;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-based chain as the nested classes, so this hash depends on every first
        // step and catalog name below it.
        int result = paymentWorkflow != null ? paymentWorkflow.hashCode() : 0;
        result = 31 * result + (registerWorkflow != null ? registerWorkflow.hashCode() : 0);
        result = 31 * result + (confirmWorkflow != null ? confirmWorkflow.hashCode() : 0);
        return result;
    }

    public static class WorkFlowElement {

        /**
         * Has no required=false, so the framework's default applies: a Payment, Register or
         * Confirm element without fstep makes parsing fail instead of leaving this field null.
         */
        @Attribute(name = "fstep")
        private String firstStep;

        /**
         * Optional: an element without a Catalogs child keeps this field null.
         */
        @Element(name = "Catalogs", required = false)
        private Catalogs catalogs;

        public WorkFlowElement() {

        }

        public String getFirstStep() {
            return firstStep;
        }

        public Catalogs getCatalogs() {
            return catalogs;
        }

        public WorkFlowElement firstStep(String firstStep) {
            this.firstStep = firstStep;
            return this;
        }

        public WorkFlowElement catalogs(Catalogs catalogs) {
            this.catalogs = catalogs;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            WorkFlowElement workFlowElement = (WorkFlowElement) o;

            if (firstStep != null ? !firstStep.equals(workFlowElement.firstStep) : workFlowElement.firstStep != null)
                return false;
            return catalogs != null ? catalogs.equals(workFlowElement.catalogs) : workFlowElement.catalogs == null;
        }

        @Override
        public int hashCode() {
            int result = firstStep != null ? firstStep.hashCode() : 0;
            result = 31 * result + (catalogs != null ? catalogs.hashCode() : 0);
            return result;
        }
    }

    public static class Catalogs {

        /**
         * Required like fstep and parsed as a Long; it is stored as read, and nothing in this
         * class compares it with the number of Catalog entries.
         */
        @Attribute(name = "count")
        private Long count;

        /**
         * Each Catalog child appears inline under Catalogs; the list starts null and
         * getCatalogList returns it unchanged, so callers must handle null.
         */
        @ElementList(entry = "Catalog", inline = true, required = false, empty = false)
        private List<Catalog> catalogList;

        public Catalogs() {

        }

        /**
         * @return the count
         */
        public Long getCount() {
            return count;
        }

        /**
         * @return the catalogList
         */
        public List<Catalog> getCatalogList() {
            return catalogList;
        }

        public Catalogs count(Long count) {
            this.count = count;
            return this;
        }

        public Catalogs catalogList(List<Catalog> catalogList) {
            this.catalogList = catalogList;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Catalogs catalogs = (Catalogs) o;

            if (count != null ? !count.equals(catalogs.count) : catalogs.count != null) return false;
            // List equality is ordered, so the same catalogs in another order make two Catalogs
            // objects unequal.
            return catalogList != null ? catalogList.equals(catalogs.catalogList) : catalogs.catalogList == null;
        }

        @Override
        public int hashCode() {
            int result = count != null ? count.hashCode() : 0;
            result = 31 * result + (catalogList != null ? catalogList.hashCode() : 0);
            return result;
        }
    }

    public static class Catalog {

        /**
         * Required nm attribute; a Catalog element without it fails to parse.
         */
        @Attribute(name = "nm")
        private String name;

        public Catalog() {

        }

        /**
         * @return the name
         */
        public String getName() {
            return name;
        }

        public Catalog name(String name) {
            this.name = name;
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Catalog catalog = (Catalog) o;

            return name != null ? name.equals(catalog.name) : catalog.name == null;
        }

        @Override
        public int hashCode() {
            // The hash is the name's String hash, or 0 for a null name, which keeps it consistent
            // with equals comparing only the name.
            return name != null ? name.hashCode() : 0;
        }
    }
}
