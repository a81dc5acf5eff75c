package com.evvenix.viewtemplet.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of an "alistviewfour" template: a name and a row of cells each.
 */
public class AListViewFourBean {

    public static class AListViewFourItemBean {
        private String name;
        /**
         * Starts empty so a row without gridData is never null; a JSON null for the key would
         * still replace the list.
         */
        private List<AListViewFourCellBean> gridData = new ArrayList<AListViewFourCellBean>();

        public String getName() {
            return name;
        }

        /** Empty when the row has no cells. */
        public List<AListViewFourCellBean> getGridData() {
            return gridData;
        }
    }

    /**
     * One cell of a row; expand_name is null when the JSON lacks it.
     */
    public static class AListViewFourCellBean {
        private String expand_name;

        public String getExpand_name() {
            return expand_name;
        }
    }
}
