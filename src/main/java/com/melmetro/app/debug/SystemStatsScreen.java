/*
 * Debug screen that shows memory and disk figures. Each onResume re-reads the native heap through
 * Debug, the managed heap through Runtime, the per-app memory class through ActivityManager and
 * the data partition through StatFs. It writes each figure as a two-decimal number into a fixed
 * text view of the inflated layout. Memory is shown in KB and disk in MB. init must run first
 * because it builds the shared formatter.
 */
package com.melmetro.app.debug;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.application.ScreenGlobals;
import com.melmetro.app.screens.AppScreen;

import java.text.DecimalFormat;
import java.util.Map;

public class SystemStatsScreen extends AppScreen {
	
	/**
	 * Divisors that turn byte counts into KB and MB, namely 1024 and 1048576.
	 */
	public static final double KB_IN_BYTES = 1024.0;
	public static final double MB_IN_BYTES = KB_IN_BYTES * KB_IN_BYTES;  

	
	/**
	 * Built in init and used by every update to show exactly two decimals, so 1536 bytes becomes
	 * 1.50 KB, with grouping and separators of the default locale.
	 */
	private DecimalFormat decimalFormat;
	
	@Override
	public void init(ScreenGlobals globals, Map<String, String> parameterMap){
		this.decimalFormat = new DecimalFormat();
		this.decimalFormat.setMaximumFractionDigits(2);
		this.decimalFormat.setMinimumFractionDigits(2);
	}
	
	@Override
	public View createScreen(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.system_stats_screen, container, false);
		return view;
	}

	@Override
	public void onResume(){
		super.onResume();
		// Values are re-read on every resume, so returning to the screen refreshes them; nothing
		// updates while the screen stays visible.
		View parentView = getView();
		this.updateMemoryViews(parentView);
		this.updateDiskViews(parentView);
	}
	
	private void updateMemoryViews(View parentView) {
		// Native memory 
		double nativeHeapInKB = Debug.getNativeHeapSize() / KB_IN_BYTES;
		TextView nativeTotalView= (TextView) parentView.findViewById(R.id.native_total);
		nativeTotalView.setText(decimalFormat.format(nativeHeapInKB));
		
		double usedNativeInKB = Debug.getNativeHeapAllocatedSize()/ KB_IN_BYTES;
		TextView nativeAllocatedView= (TextView) parentView.findViewById(R.id.native_allocated);
		nativeAllocatedView.setText(decimalFormat.format(usedNativeInKB));
		
		double freeNativeInKB = Debug.getNativeHeapFreeSize() / KB_IN_BYTES;
		TextView nativeFreeView= (TextView) parentView.findViewById(R.id.native_free);
		nativeFreeView.setText(decimalFormat.format(freeNativeInKB));

		// Heap memory
		Runtime rt = Runtime.getRuntime();
		double freeHeapInKB = rt.freeMemory() / KB_IN_BYTES;
		double totalHeapInKB = rt.totalMemory() / KB_IN_BYTES;
		// Runtime reports only total and free memory, so the used part of the heap is their
		// difference.
		double allocatedHeapInKB = totalHeapInKB - freeHeapInKB;

		TextView heapTotalView = (TextView) parentView.findViewById(R.id.heap_total);
		heapTotalView.setText(decimalFormat.format(totalHeapInKB));

		TextView heapAllocatedView = (TextView) parentView.findViewById(R.id.heap_allocated);
		heapAllocatedView.setText(decimalFormat.format(allocatedHeapInKB));

		TextView heapFreeView = (TextView) parentView.findViewById(R.id.heap_free);
		heapFreeView.setText(decimalFormat.format(freeHeapInKB));
		
		/// heap size
		Activity activity = getActivity();
		ActivityManager activityMgr = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// getMemoryClass is in MB, and multiplying by 1024 shows it in KB like the other memory
		// figures; for example, 64 becomes 65536 KB.
		int heapSize = activityMgr.getMemoryClass();
		TextView heapSizeView = (TextView) parentView.findViewById(R.id.heap_size);
		heapSizeView.setText(decimalFormat.format(heapSize * KB_IN_BYTES));
		
		// Combined memory
		TextView combinedTotalView = (TextView) parentView.findViewById(R.id.combined_total);
		// The combined figures add the native and managed values, which are both already in KB.
		combinedTotalView.setText(decimalFormat.format(nativeHeapInKB + totalHeapInKB));
		
		TextView combinedAllocatedView = (TextView) parentView.findViewById(R.id.combined_allocated);
		combinedAllocatedView.setText(decimalFormat.format(usedNativeInKB + allocatedHeapInKB));
		
		TextView combinedFreeView = (TextView) parentView.findViewById(R.id.combined_free);
		combinedFreeView.setText(decimalFormat.format(freeNativeInKB + freeHeapInKB));
	}

	private void updateDiskViews(View parentView) {
	    // Statistics are for the partition that holds the data directory.
	    String path = Environment.getDataDirectory().getPath();
	    StatFs stat = new StatFs(path);
	    // The block count is widened to long before multiplying because both getters return int;
	    // for example, 1,000,000 blocks of 4096 bytes would overflow int. The byte total is then
	    // divided into MB.
	    double freeMemoryInMB = ((long) stat.getAvailableBlocks() * stat.getBlockSize()) / MB_IN_BYTES;
	    TextView freeDiskView = (TextView) parentView.findViewById(R.id.free_disk);
	    freeDiskView.setText(decimalFormat.format(freeMemoryInMB));
	    double totalMemoryInMB = ((long) stat.getBlockCount() * stat.getBlockSize()) / MB_IN_BYTES;
	    TextView totalDiskView = (TextView) parentView.findViewById(R.id.total_disk);
	    totalDiskView.setText(decimalFormat.format(totalMemoryInMB));
	}
}
