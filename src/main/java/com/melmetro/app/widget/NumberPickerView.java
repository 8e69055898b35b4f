/*
 * Shows one entry from a list of string values, with plus and minus controls that step through the
 * list and wrap at both ends, plus a second text showing that entry's cost. A done button reports
 * the chosen entry to a registered callback. init inflates the layout and wires one shared click
 * listener to all three controls. setValues then supplies the list and the start index. Every step
 * goes through updateTextFields, which shows either the fixed per-item cost or the numeric value
 * times a single multiplier.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;

import java.util.ArrayList;

public class NumberPickerView extends RelativeLayout{
    TextView text;
    ImageView plusButton;
    ImageView minusButton;
    Button pickerDone;
    TextView pickerKbText;
    
    /**
     * Index into values of the entry on screen; the click handler keeps it within 0..size-1 by
     * wrapping.
     */
    int curValueIdx;
    /**
     * Multiplier applied to the parsed value when no per-item costs list is given.
     */
    Integer cost = Integer.valueOf(1);
    String minValue, maxValue;
    
    INumberPickerViewCallback listener;
    
    ArrayList<String> values;
    ArrayList<String> costs; // fixed costs for each item in values
    
    public NumberPickerView(Context context) {
        super(context);
        init(context);
    }

    public NumberPickerView(Context context, AttributeSet attribs) {
        super(context, attribs);
        init(context);
    }

    public NumberPickerView(Context context, AttributeSet attribs, int defStyle) {
        super(context, attribs, defStyle);
        init(context);
    }
    
    /**
     * Set callback to be notified whenever the NumberPicker is dismissed.
     * @param listener
     */
    public void registerListener(INumberPickerViewCallback listener) {
        this.listener = listener;
    }
    
    /**
     * The call is ignored when startIdx is outside values or, with a costs list, outside costs;
     * with three values, startIdx 3 leaves the previous state untouched.
     */
    public void setValues(int startIdx, ArrayList<String> values, int cost, ArrayList<String> costs) {
        if (startIdx < 0 || startIdx >= values.size() ||
            (costs != null && startIdx >= costs.size()))
            return;
        this.curValueIdx = startIdx;
        this.values = values;
        this.cost = cost; // cost only matters if costs is null
        this.costs = costs;
        String val = values.get(startIdx);
        text.setText(val);
        if (costs == null) {
            // The shown value must parse as an integer or this throws NumberFormatException; value
            // "5" with cost 2 shows "10".
            Integer totalCost = new Integer(val) * this.cost;
            pickerKbText.setText(totalCost.toString());
        } else {
            pickerKbText.setText(costs.get(curValueIdx));
        }
    }
    
    public String getValue() {
        if (values == null)
            return null;
        
        return values.get(this.curValueIdx);
    }
    
    public void setValue(int curIndex) {
        if (values == null)
            return;
        
        this.curValueIdx = curIndex;
        text.setText(values.get(curIndex));
    }
    
    /**
     * Updates number picker fields with the current value.
     */
    private void updateTextFields() {
        String val = values.get(curValueIdx);
        text.setText(val);
        if (costs == null) {
            Integer totalCost = new Integer(val) * cost;
            pickerKbText.setText(totalCost.toString());
        } else {
            pickerKbText.setText(costs.get(curValueIdx));
        }
    }
    
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.number_picker_view, this, true);
        plusButton = (ImageView)findViewById(R.id.number_picker_plus);
        minusButton = (ImageView)findViewById(R.id.number_picker_minus);
        plusButton.setOnClickListener(buttonClickListener);
        minusButton.setOnClickListener(buttonClickListener);
        
        text = (TextView)findViewById(R.id.number_picker_text);
        pickerDone = (Button)findViewById(R.id.picker_done);
        pickerDone.setOnClickListener(buttonClickListener);
        
        pickerKbText = (TextView)findViewById(R.id.picker_kb_text);
    }
    
    /**
     * One listener serves all three controls and tells them apart by identity.
     */
    OnClickListener buttonClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View v) {
            if (v == plusButton) {
                // Stepping past the last entry goes back to the first: with four values, index 3
                // plus gives 0, and index 0 minus gives 3.
                if (curValueIdx == values.size()-1)
                    curValueIdx = 0; // wrap-around
                else
                    curValueIdx++;
                updateTextFields();
            } else if (v == minusButton) {
                if (curValueIdx == 0) // wrap-around
                    curValueIdx = values.size()-1;
                else 
                    curValueIdx--;
                updateTextFields();
            } else if (v == pickerDone) {
                // Reports both the string and its index, and only when a list has been set.
                if (listener != null && values != null) {
                    listener.numPickerDismissed(values.get(curValueIdx), curValueIdx);
                }
            }
        }
    };
}
