package com.lormeno.mobileapp.components;

import java.util.ArrayList;

public class SmartColumnMapping {
    private class ColumnToMapping {
        public String mColumn = null;
        public String mMapping = null;

        public ColumnToMapping(final String column, final String mapping) {
            mColumn = column;
            mMapping = mapping;
        }
    }

    /**
     * Keeps insertion order and allows duplicate columns or mappings.
     */
    private ArrayList<ColumnToMapping> mDataColumnMappingAL = new ArrayList<ColumnToMapping>();

    // Return the size of the collection.
    public int getSize() {
        int size = 0;
        if (mDataColumnMappingAL != null) {
            size = mDataColumnMappingAL.size();
        }

        return size;
    }

    // Add/keep a column to mapping relationship.
    public void addColumnMapping(final String column, final String mapping) {
        mDataColumnMappingAL.add(new ColumnToMapping(column, mapping));
    }

    // Get the column at a certain index.
    public String getColumn(final int index) {
        return  mDataColumnMappingAL.get(index).mColumn;
    }

    // Get the mapping at a certain index.
    public String getMapping(final int index) {
        return  mDataColumnMappingAL.get(index).mMapping;
    }

    // Find the column that matches this mapping.
    public String findColumn(final String findMapping) {
        String column = null;
        for (ColumnToMapping columnToMapping : mDataColumnMappingAL) {
            if (findMapping.equals(columnToMapping.mMapping)) {
                column = columnToMapping.mColumn;
                break;
            }
        }
        return column;
    }
}
