/*
 * Supplies the ListView rows of the category jump list, where each row shows a category name and a
 * pluralized scan count. Each row also gets a click listener and impression logging. One
 * constructor serves a CategoryJumper and the other serves a CategoryJumperController. Both
 * controllers and the screen are held only through weak references, and the click listener checks
 * them at click time. setCategories sorts the incoming list in place, keeps that same list object,
 * and relies on the caller to call notifyDataSetChanged.
 */
package com.melmetro.app.products;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.adapter.DefaultsAdapter;
import com.melmetro.app.adapter.ViewBinder;
import com.melmetro.app.logging.ActiveRowTracker;
import com.melmetro.app.logging.ViewLoggable;
import com.melmetro.app.products.CategoryJumper.CategoryInfo;
import com.melmetro.app.screens.AppScreen;
import com.melmetro.app.util.StringUtils;
import analytics.EventData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class ScanCategoryJumpAdapter extends DefaultsAdapter{
	public Context context;
	public ArrayList<CategoryInfo> categories;
	public boolean countVisible;
	public WeakReference<AppScreen> screenRef;
	public WeakReference<CategoryJumper> controllerRef;
	public ActiveRowTracker logger;
	/**
	 * Captures the category for one row when getView binds it. On a click it resolves whichever
	 * controller is still reachable.
	 */
	public class CategoryClickListener implements View.OnClickListener{
		public WeakReference<CategoryJumper> controllerRef;
		public CategoryInfo categoryInfo;

		public CategoryClickListener(WeakReference<CategoryJumper> categoryJumperControllerRef, CategoryInfo categoryInfo){
			controllerRef = categoryJumperControllerRef;
			this.categoryInfo = categoryInfo;
		}
		@Override
		public void onClick(View v){
			CategoryJumper controller = controllerRef.get();
			if(controller == null){
				// the older jump controller only scrolls to the category
				CategoryJumperController jumperController = jumperControllerRef.get();
				if(jumperController != null){
					jumperController.scrollToPosition(categoryInfo.listPosition);
				}
				return;
			}
			// The link is followed only when counts are visible and the category has a non-empty
			// skLink. In every other case the listener scrolls to the category's list position.
			if(!StringUtils.isNullOrEmpty(categoryInfo.skLink) && countVisible){
				controller.openLink(categoryInfo.skLink);
			}else{
				controller.scrollToCategory(categoryInfo.listPosition);
			}
		}
	}
	/**
	 * Starts as an empty reference, so on the CategoryJumper path get() returns null and the
	 * fallback in onClick does nothing.
	 */
	public WeakReference<CategoryJumperController> jumperControllerRef = new WeakReference<CategoryJumperController>(null);
	/**
	 * The cast selects the CategoryJumper constructor with null, which leaves controllerRef empty
	 * so clicks take the older controller's path.
	 */
	public ScanCategoryJumpAdapter(Context context, AppScreen screen, CategoryJumperController categoryJumperController){
		this(context, screen, (CategoryJumper) null);
		this.jumperControllerRef = new WeakReference<CategoryJumperController>(categoryJumperController);
	}
	public ScanCategoryJumpAdapter(Context context, AppScreen screen, CategoryJumper categoryJumperController){
		this.context = context;
		this.categories = new ArrayList<CategoryInfo>();
		this.screenRef = new WeakReference<AppScreen>(screen);
		this.controllerRef = new WeakReference<CategoryJumper>(categoryJumperController);
		// screen must not be null here because its class name labels the row tracker.
		logger = new ActiveRowTracker(screen.getClass().getName());
	}
	/**
	 * Chooses the plural template for numScans and then formats the number into it.
	 */
	public final String formatScanCount(int numScans){
		Resources res = context.getResources();
		String template = res.getQuantityString(R.plurals.scan_category_picker_cell_scannable_item_count, numScans);
		return String.format(template, numScans);
	}
	public void setCategories(ArrayList<CategoryInfo> categories){
		// mission first, then featured, other categories, uncategorized last; by name within each group
		Collections.sort(categories, new Comparator<CategoryInfo>() {
			private static final String MISSION_ORDER = "0";
			private static final String FEATURED_ORDER = "1";
			private static final String DEFAULT_ORDER = "2";
			private static final String UNCATEGORIZED_ORDER = "3";
			// Keyed by productHierarchyId. The overridden get returns DEFAULT_ORDER for any id not
			// in the map, including null. The prefix and the name are compared as one String, so
			// "0Zebra" for a mission category sorts before "1Apple" for a featured one, and names
			// compare case-sensitively.
			private final HashMap<String, String> order = new HashMap<String, String>(){{
				put("MISSION", MISSION_ORDER);
				put("FEATURED", FEATURED_ORDER);
				put("UNCATEGORIZED", UNCATEGORIZED_ORDER);
			}
			@Override
			public String get(Object key){
				return containsKey(key) ? super.get(key) : DEFAULT_ORDER;
			}};
			@Override
			public int compare(CategoryInfo lhs,
					CategoryInfo rhs) {
				String sortableLhs = order.get(lhs.productHierarchyId) + lhs.categoryName;
				String sortableRhs = order.get(rhs.productHierarchyId) + rhs.categoryName;
				return sortableLhs.compareTo(sortableRhs);
			}
		});
		this.categories = categories;
	}
	public void setCountVisible(boolean visible){
		countVisible = visible;
	}
	@Override
	public int getCount() {
		return categories.size();
	}
	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}
	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public int getItemViewType(int position) {
		return 0;
	}
	/**
	 * Reuses convertView together with the ViewBinder stored in its tag. A new click listener and
	 * a new logging binding are attached on every bind, so a recycled row always points at its
	 * current category.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewBinder binder;
		LayoutInflater inflater = LayoutInflater.from(context);
		if(convertView == null){
			convertView = inflater.inflate(R.layout.scans_for_location_jump_category, parent, false);
			binder = new ViewBinder();
			binder.setRootView(convertView);
			convertView.setTag(binder);
		}else{
			binder = (ViewBinder) convertView.getTag();
		}

		CategoryInfo categoryInfo = (CategoryInfo) getItem(position);
		String categoryName = categoryInfo.categoryName;
		Integer numScans = categoryInfo.numScans;

		TextView nameTextView = binder.getTextView(R.id.jump_category_name);
		nameTextView.setText(categoryName);

		TextView scansTextView = binder.getTextView(R.id.jump_category_num_scans);
		scansTextView.setText(formatScanCount(numScans));

		convertView.setOnClickListener(new CategoryClickListener(controllerRef, categoryInfo));
		if(convertView instanceof ViewLoggable){
			logImpression((ViewLoggable) convertView, categoryInfo.productHierarchyId, position);
		}
		return convertView;
	}
	@Override
	public int getViewTypeCount() {
		return 1;
	}
	/**
	 * Skipped once the screen has been collected. The row position serves both as the element id
	 * and as the vertical list position of the event.
	 */
	public final void logImpression(ViewLoggable view, String productHierarchyId, int position) {
		AppScreen screen = screenRef.get();
		if(screen == null){
			return;
		}
		EventData event = new EventData(144, 4);
		event.setProductHierarchyId(productHierarchyId);
		event.setVerticalListDataPos(position);
		ViewLoggable.LogElementParams logParams = new ViewLoggable.LogElementParams();
		logParams.viewabilityListener = logger;
		logParams.repeatable = true;
		logParams.elementId = position;
		view.bindElement(event, screen.getEventLogger(), logParams);
	}
    @Override
    public void refresh() {}
}
