/*
 * Lays out a row of buttons that act as tabs, tracks one of them as the selected tab, and styles
 * each button from a theme object. The theme gives either shared backgrounds or separate left,
 * middle and right backgrounds chosen by position. Buttons come from the XML children collected in
 * onFinishInflate or from inflateAndAddButton, and both paths end in addButton. A tab click, a
 * left or right focus move, or setFocus goes through switchFocus, which restyles the old and new
 * tab and, for clicks and focus moves, logs the tap and tells the listener. Styling reads the
 * theme and numTotalButtons, so both must be set before buttons are added.
 */
package com.melmetro.app.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.melmetro.app.R;
import com.melmetro.app.application.SKLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubTabView extends RelativeLayout {
    
    /**
     * Theme names accepted by setTheme and by the view's styled attribute; any other non-null
     * string selects the default theme.
     */
    public static String SUBTAB_THEME_GRAY = "gray";
    public static String SUBTAB_THEME_BLUE = "blue";
    public static String SUBTAB_THEME_BLUE_LARGE = "blueLarge";
    public static String SUBTAB_THEME_MAIN = "main";
    
       
    /**
     * Stays null until setTheme runs, which initContent does only when XML attributes are given.
     */
    SubTabTheme theme = null;
    
    ISubTabViewCallback listener;
    Button selectedSubTab;
    List<Button> buttons;
    /**
     * Position in buttons of selectedSubTab; switchFocus and addButton update the two together.
     */
    int selectedSubTabIdx;
    Context context;
    /**
     * Count used to decide which index is the last, right-hand tab; initializeContent counts up
     * from it and inflateAndAddButton overwrites it.
     */
    int numTotalButtons;
    SKLogger logger;
    /**
     * Prefix of the logged event name; initContent sets it to "SlidingTab".
     */
    String name;
    
    public SubTabView(Context context) {
        super(context);
        initContent(context, null);
    }
    
    public SubTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContent(context, attrs);
    }
    
    public SubTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initContent(context, attrs);
    }

    /**
     * Runs once the XML children are attached, so the buttons declared in the layout can be
     * collected here.
     */
    @Override
    public void onFinishInflate() {
        initializeContent();
    }
    
    public void setLogger(SKLogger logger) {
        this.logger = logger;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    public int getSelectedSubTab() {
        return selectedSubTabIdx;
    }
    
    public void registerListener(ISubTabViewCallback listener) {
        this.listener = listener;
    }
    
    private OnClickListener buttonClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            Button b = (Button)view;
            // Clicking the tab that is already selected does nothing, so neither the logger nor
            // the listener fires twice for it.
            int idx = buttons.indexOf(b);
            if (b != selectedSubTab) {                
                switchFocus(buttons.get(idx), idx, false, true);
            }
        }
    };
    
    /**
     * Left and right searches first move the selection within the row, then the parent's search
     * still runs.
     */
    @Override
    public View focusSearch(int direction) {
        View ret = handleFocusChange(direction);
        if (ret == null) {
            ret = super.focusSearch(direction);
        }
        return ret;
    }
    
    @Override
    public View focusSearch(View focused, int direction) {
        View ret = handleFocusChange(direction);
        if (ret == null) {
            ret = super.focusSearch(focused, direction);
        }
        return ret;
    }
    
    /**
     * Moves the selection one tab with the focused background and a notification, unless already
     * at that edge: with three tabs at index 2, FOCUS_RIGHT changes nothing. It returns null in
     * every case, so callers always fall back to the parent's search.
     */
    private View handleFocusChange(int direction) {
        switch (direction) {
        case View.FOCUS_LEFT:
            // move focus to the next tab to the left
            if (selectedSubTabIdx >= 1) {
                switchFocus(buttons.get(selectedSubTabIdx - 1), selectedSubTabIdx -1, true, true);
                return null;
            }
            break;
        case View.FOCUS_RIGHT:
            // move focus to the next tab to the right
            if (selectedSubTabIdx < buttons.size() - 1) {
                switchFocus(buttons.get(selectedSubTabIdx + 1), selectedSubTabIdx + 1, true, true);
                return null;
            }
            break;
        }
        
        return null;
    }
    
    /**
     * Default theme. A shared background of -1 makes the lookups use the positional fields
     * instead, and an unselectedBGResId of 0 or less means unselected tabs get unselectedBGColor.
     */
    private static class SubTabTheme {
        public int focusedBGResId = R.drawable.highlight_orange;
        public int selectedBGResId = R.drawable.highlight;
        public int unselectedBGResId = -1;
        public int unselectedBGColor = 0x00000000;
        public int selectedTextColor = 0xFFFFFFFF;
        public int unselectedTextColor = 0xFF444444; // dark grey
        
        // per-position backgrounds, used when the shared ones are -1
        public int leftFocusedBGResId = -1;
        public int leftSelectedBGResId = -1;
        public int rightFocusedBGResId = -1;
        public int rightSelectedBGResId = -1;
        public int midFocusedBGResId = -1;
        public int midSelectedBGResId = -1;
    }
    
    /**
     * Two-tab theme that inflateAndAddButton picks when numSubtabs is 2; only left and right
     * backgrounds are set, because two tabs have no middle.
     */
    private static class SubTabThemeBlueLarge extends SubTabTheme {
        public SubTabThemeBlueLarge(Context context) {
            focusedBGResId = -1;
            selectedBGResId = -1;
            unselectedBGResId = -1;
            unselectedBGColor = Color.TRANSPARENT;
            // The color resource is read as a string and parsed, so it must hold a form
            // Color.parseColor accepts, or this throws IllegalArgumentException.
            selectedTextColor = Color.parseColor(context.getString(R.color.dkteal));
            unselectedTextColor = Color.parseColor(context.getString(R.color.dkteal));
            
            // only two tabs: need to override these
            leftFocusedBGResId = R.drawable.left_tab_two_focus_selector;
            leftSelectedBGResId = R.drawable.left_tab_two_selector;
            rightFocusedBGResId = R.drawable.right_tab_two_focus_selector;
            rightSelectedBGResId = R.drawable.right_tab_two_selector;
            
            midFocusedBGResId = -1;
            midSelectedBGResId = -1;
        }
    }
    
    /**
     * Three-tab theme that gives every position, including middle tabs, its own selected and
     * focused background.
     */
    private static class SubTabThemeBlue extends SubTabTheme {
        public SubTabThemeBlue(Context context) {
            focusedBGResId = -1;
            selectedBGResId = -1;
            unselectedBGResId = -1;
            unselectedBGColor = Color.TRANSPARENT;
            selectedTextColor = Color.parseColor(context.getString(R.color.dkteal));
            unselectedTextColor = Color.parseColor(context.getString(R.color.dkteal));
            
            // three tabs: need to override these bg resource IDs
            leftFocusedBGResId = R.drawable.left_tab_three_focus_selector;
            leftSelectedBGResId = R.drawable.left_tab_three_selector;
            rightFocusedBGResId = R.drawable.right_tab_three_focus_selector;
            rightSelectedBGResId = R.drawable.right_tab_three_selector;
            midFocusedBGResId = R.drawable.mid_tab_three_focus_selector;
            midSelectedBGResId = R.drawable.mid_tab_three_selector;
        }
    }
    
    /**
     * Uses shared backgrounds for every position, so the positional fields stay unused.
     */
    private static class SubTabThemeMain extends SubTabTheme {
        public SubTabThemeMain(Context context) {
            focusedBGResId = R.drawable.main_tab_focus_selector;
            selectedBGResId = R.drawable.main_tab_selector;
            unselectedBGResId = R.drawable.main_tab_unselected_selector;
            unselectedBGColor = 0xFFFFFFFF;
            selectedTextColor = 0xFFFFFFFF;
            unselectedTextColor = 0xFFFFFFFF;
            leftFocusedBGResId = -1;
            leftSelectedBGResId = -1;
            rightFocusedBGResId = -1;
            rightSelectedBGResId = -1;
            midFocusedBGResId = -1;
            midSelectedBGResId = -1;
        }
    }
    
    /**
     * Selects a tab in code with the selected, not focused, background and without logging or
     * calling the listener; an index out of range, or a call before buttons exist, is ignored.
     */
    public void setFocus(int idx) {
        if (buttons != null && idx >= 0 && idx < buttons.size()) {
            Button b = buttons.get(idx);
            switchFocus(b, idx, false, false);
        }
    }
    
    /**
     * The old tab is restyled first, so when b is already the selected tab the new styling
     * overwrites it. select true gives the focused background used for key moves; false gives the
     * plain selected one.
     */
    private void switchFocus(Button b, int idx, boolean select, boolean notify) {
        if (theme.unselectedBGResId <= 0) {
            selectedSubTab.setBackgroundColor(theme.unselectedBGColor);
        } else {
            selectedSubTab.setBackgroundResource(theme.unselectedBGResId);
        }
        selectedSubTab.setTextColor(theme.unselectedTextColor);
        if (select) {
            int focusedResId = getFocusedBGResId(idx);
            b.setBackgroundResource(focusedResId);
        } else {
            int selectedResId = getSelectedBGResId(idx);
            b.setBackgroundResource(selectedResId);
        }
        b.setTextColor(theme.selectedTextColor);
        selectedSubTab = b;
        selectedSubTabIdx = idx;
        if (notify) {
            if (this.logger != null) {
                String tabName = "Unknown";
                CharSequence tabCharSequeunce = b.getText();
                if (tabCharSequeunce != null) {
                    // Spaces are stripped from the tab text: "Top Scores" logs as "TopScores"
                    // under the event "SlidingTab|TabTapped" with the default name.
                    tabName = tabCharSequeunce.toString().replace(" ", "");
                }
                
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("TabName", tabName);
                logger.onEvent(this.name + "|TabTapped", params);
            }
            if (listener != null) {
                listener.subTabChanged(idx);
            }
        }
    }
    
    /**
     * Shown while the whole row holds focus: the selected tab takes the focused background.
     */
    private void setFocus(Button b, int idx) {
        int focusedResId = getFocusedBGResId(idx);
        b.setBackgroundResource(focusedResId);
        b.setTextColor(theme.selectedTextColor);
    }
    
    /**
     * Returns the selected tab to its selected background when the row loses focus.
     */
    private void removeFocus(Button b, int idx) {
        int resId = getSelectedBGResId(idx);
        b.setBackgroundResource(resId);
        b.setTextColor(theme.selectedTextColor);
    }
    
    /**
     * With numTotalButtons 3, index 0 takes the left background, 2 the right and 1 the middle; a
     * single tab takes the left one, since the first check wins.
     */
    private int getSelectedBGResId(int idx) {
        // figure out which selected background to use for this tab
        int selectedBGRes = theme.selectedBGResId; // shared background, -1 if per-position
        if (selectedBGRes == -1) {
            if (idx == 0) // first tab
                selectedBGRes = theme.leftSelectedBGResId;
            else if (idx == (numTotalButtons-1)) // last tab
                selectedBGRes = theme.rightSelectedBGResId;
            else // middle tabs
                selectedBGRes = theme.midSelectedBGResId;
        }
        return selectedBGRes;
    }
    
    private int getFocusedBGResId(int idx) {
        int selectedBGRes = theme.focusedBGResId;
        if (selectedBGRes == -1) {
            if (idx == 0) // first tab
                selectedBGRes = theme.leftFocusedBGResId;
            else if (idx == (numTotalButtons-1)) // last tab
                selectedBGRes = theme.rightFocusedBGResId;
            else // middle tabs
                selectedBGRes = theme.midFocusedBGResId;
        }
        return selectedBGRes;
    }
    
    /**
     * Collects direct children that are Button or a subclass, in child order, skipping anything
     * else, and makes the first one selected.
     */
    private void initializeContent() {
        int count = this.getChildCount();
        // the subtabs
        ArrayList<Button> tempButtons = new ArrayList<Button>();
        for (int i = 0; i < count; i++) {
            View child = this.getChildAt(i);
            Class cls = Button.class;
            if (cls.isAssignableFrom(child.getClass())) {
                numTotalButtons++;
                tempButtons.add((Button)child);
            }
        }
        // The list is created only here; addButton inserts into it, so adding buttons before
        // onFinishInflate runs fails.
        buttons = new ArrayList<Button>();
        for (int i = 0; i < numTotalButtons; i++) {
            Button b = tempButtons.get(i);
            addButton(b, i, (i == 0));
        }
    }
    
    /**
     * Inflating with attachToRoot returns this view, so the id lookup searches the whole row.
     */
    public void inflateAndAddButton(int inflateResId, int buttonId, boolean selected, int idx, int numSubtabs) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(inflateResId, this, true);
        Button b = (Button)view.findViewById(buttonId);
        this.numTotalButtons = numSubtabs;
        addButton(b, idx, selected);
    }
    
    /**
     * Picks the left, middle or right layout by position; exactly two tabs also switch to the
     * large theme before styling, and there is no large middle layout because two tabs have none.
     */
    public void inflateAndAddButton(boolean selected, int idx, int numSubtabs, String label) {
        // Inflate the appropriate layout.
        int layoutId;
        int buttonId;
        boolean largeTheme = false;
        if (numSubtabs == 2) {
            largeTheme = true;
        }
        
        if (largeTheme) {
            setTheme(SUBTAB_THEME_BLUE_LARGE);
        }

        if (idx == 0) {
            if (largeTheme) {
                layoutId = R.layout.subtabview_left_button_large;
            } else {
                layoutId = R.layout.subtabview_left_button;
            }
            buttonId = R.id.subtabview_left_button;
        } else if (idx == (numSubtabs-1)) {
            if (largeTheme) {
                layoutId = R.layout.subtabview_right_button_large;
            } else {
                layoutId = R.layout.subtabview_right_button;
            }
            buttonId = R.id.subtabview_right_button;
        } else {
            layoutId = R.layout.subtabview_middle_button;
            buttonId = R.id.subtabview_middle_button;
        }
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(layoutId, this, true);
        
        // Searches only the newly attached last child, because several middle buttons share one id
        // and a search from this view could return an earlier one.
        Button b = (Button)getChildAt(getChildCount() - 1).findViewById(buttonId);
        b.setText(label);
        
        // Set before addButton so positional styling knows which index is the last tab.
        this.numTotalButtons = numSubtabs;
        
        addButton(b, idx, selected);
    }
    
    /**
     * Inserts at idx, shifting later buttons, so idx must lie between 0 and the current size.
     * Buttons are made non-focusable so key focus stays on this layout and focusSearch moves the
     * selection instead.
     */
    public void addButton(Button b, int idx, boolean selected) {
        buttons.add(idx, b);
        b.setOnClickListener(buttonClickListener);
        b.setFocusable(false);
        b.setFocusableInTouchMode(false);
        setButtonAttributes(b, idx, selected);
        if (selected) {
            this.selectedSubTab = b;
            this.selectedSubTabIdx = idx;
        }
    }
    
    /**
     * Reapplies theme styling to every tab, for example after setTheme; it expects buttons to hold
     * at least numTotalButtons entries.
     */
    public void redrawButtons() {
        for (int i=0; i<numTotalButtons; i++) {
            Button b = buttons.get(i);
            if (b == selectedSubTab) {
                setButtonAttributes(b, i, true);
            } else {
                setButtonAttributes(b, i, false);
            }
        }
    }
    
    private void setButtonAttributes(Button b, int idx, boolean selected) {
        if (selected) {
            int selectedBGResId = getSelectedBGResId(idx);
            b.setBackgroundResource(selectedBGResId);
            b.setTextColor(theme.selectedTextColor);
        } else {
            b.setTextColor(theme.unselectedTextColor);
            if (theme.unselectedBGResId <= 0) {
                b.setBackgroundColor(theme.unselectedBGColor);
            } else {
                b.setBackgroundResource(theme.unselectedBGResId);
            }
        }
    }
    
    /**
     * An existing theme of the requested class is kept, so repeated calls, one per
     * inflateAndAddButton, do not rebuild it.
     */
    public void setTheme(String themeString) {
        if (themeString != null) {
            if (themeString.equals(SUBTAB_THEME_BLUE)) { 
                if (theme == null || !(theme instanceof SubTabThemeBlue)) 
                    theme = new SubTabThemeBlue(this.context);
            } else if (themeString.equals(SUBTAB_THEME_BLUE_LARGE)) { 
                if (theme == null || !(theme instanceof SubTabThemeBlueLarge)) 
                    theme = new SubTabThemeBlueLarge(this.context);
            } else if (themeString.equals(SUBTAB_THEME_MAIN)) { 
                if (theme == null || !(theme instanceof SubTabThemeMain)) 
                    theme = new SubTabThemeMain(this.context);
            } else {
                // Exact class check, since every theme subclass also passes instanceof
                // SubTabTheme.
                if (theme == null || theme.getClass() != SubTabTheme.class)
                    theme = new SubTabTheme();
            }
        } else {
            theme = new SubTabTheme();
        }
    }
    
    /**
     * Runs before any children exist. The focus listener is added only when the device reports a
     * navigation control, such as a D-pad or trackball.
     */
    private void initContent(Context context, AttributeSet attrs) {
        this.context = context;
        this.name = "SlidingTab";
        Configuration config = context.getResources().getConfiguration();
        if (config.navigation != Configuration.NAVIGATION_NONAV &&
            config.navigation != Configuration.NAVIGATION_UNDEFINED) {
            this.setOnFocusChangeListener(layoutFocusChangeListener);
        }

        if (attrs != null) {
            // Index 0 is the first attribute of the styleable; the array is recycled once the
            // string is read.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SubTabView);
            CharSequence themeString = a.getString(0);
            a.recycle();
            setTheme(themeString.toString());
        }
    }
    
    private OnFocusChangeListener layoutFocusChangeListener = new OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                setFocus(selectedSubTab, selectedSubTabIdx);
            } else {
                removeFocus(selectedSubTab, selectedSubTabIdx);
            }
        }
    };
}
