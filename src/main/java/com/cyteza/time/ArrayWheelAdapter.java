/*
 * A wheel adapter that shows maxValue - minValue + 1 positions. Each position displays, and
 * records as the current text, the entry of items at the same index.
 */
package com.cyteza.time;

import java.util.List;

public class ArrayWheelAdapter  implements WheelAdapter {
    
    // range of item values
    private int minValue;
    private int maxValue;
    
    // format
    private String format;
    /**
     * Must hold at least getItemsCount() entries, because getItem reads items.get(index).
     */
    private List items;
    private String currentText = null;
    /**
     * Constructor
     * @param minValue the first value
     * @param maxValue the last value
     * @param format the value format
     * @param items the items
     */
    public ArrayWheelAdapter(int minValue, int maxValue, String format, List items) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
        this.items = items;
    }

    // Implementation of wheel adapter    
    @Override
    public String getItem(int index) {
        // For min 1, max 3, index 0, the formatted value "01" is replaced by items.get(0), so the
        // result is the list entry.
        if (index >= 0 && index < getItemsCount()) {
        	int value = minValue + index;
            currentText = format != null ? String.format(format, value) : Integer.toString(value);
            setCurrentText((String) items.get(index));
        	return currentText ;
        }
        return null;
    }
    /**
     * Returns the last text returned by getItem, or the text set directly, and is null before
     * either happens.
     */
    public String getCurrentText(){
        return currentText;
    }
    public void setCurrentText(String currentText){
        this.currentText = currentText;
    }
 
    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
    
    @Override
    public int getMaxTextLength() {
        // Uses the larger absolute bound plus one for a minus sign. For example, min -5 and max 12
        // give "12", so the length is 2 + 1 = 3.
        int maxValueLength = Integer.toString(Math.max(Math.abs(maxValue), Math.abs(minValue))).length();
        if (minValue < 0) {
            maxValueLength++;
        }
        
        return maxValueLength;
    }

}
