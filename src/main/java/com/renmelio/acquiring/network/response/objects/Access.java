/*
 * Maps an XML access element for Simple XML: a required count attribute and an inline list of
 * Process entries, each holding a nm attribute and boolean text. Both classes offer chaining
 * setters and content-based equals and hashCode.
 */
package com.renmelio.acquiring.network.response.objects;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Text;

public class Access {
    /**
     * Attributes are required by default in Simple XML, so a document without count fails to
     * deserialize.
     */
    @Attribute(name = "count")
    private Long count;
    /**
     * Process entries sit directly under this element, with no wrapping list element.
     */
    @ElementList(entry = "Process", inline = true, required = false, empty = false)
    private List<Process> processList;

    public Long getCount() {
        return count;
    }

    public List<Process> getProcessList() {
        return processList;
    }

    /**
     * Each setter returns this, so calls can be chained.
     */
    public Access count(Long count) {
        this.count = count;
        return this;
    }

    public Access processList(List<Process> processList) {
        this.processList = processList;
        return this;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        Access access = (Access) o;

        if (count != null ? !count.equals(access.count) : access.count != null) {
            return false;
        }
        return processList != null ? processList.equals(access.processList) : access.processList == null;

    }

    @Override
    public int hashCode() {
        // Null fields contribute 0: count 5 with no process list gives 31 * 5 + 0 = 155.
        int result = count != null ? count.hashCode() : 0;
        result = 31 * result + (processList != null ? processList.hashCode() : 0);
        return result;
    }

    public static class Process {
        @Attribute(name = "nm", required = false)
        private String name;
        /**
         * The element text is converted to Boolean, and it may be absent.
         */
        @Text(required = false)
        private Boolean value;

        public String getName() {
            return name;
        }

        public Boolean getValue() {
            return value;
        }

        public Process name(String name) {
            this.name = name;
            return this;
        }

        public Process value(Boolean value) {
            this.value = value;
            return this;
        }


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            Process process = (Process) o;

            if (name != null ? !name.equals(process.name) : process.name != null) {
                return false;
            }
            return value != null ? value.equals(process.value) : process.value == null;

        }

        @Override
        public int hashCode() {
            // Same scheme as the outer hash: a null name with value TRUE gives 0 * 31 + 1231 =
            // 1231.
            int result = name != null ? name.hashCode() : 0;
            result = 31 * result + (value != null ? value.hashCode() : 0);
            return result;
        }
    }
}
