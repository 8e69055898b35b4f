/*
 * Shows a list of product families as two-cell rows framed by an empty header row and an empty
 * footer row. The families come either from saved state passed to the constructor, or from a
 * fetch: a collect-screen request when locationId is null, otherwise a per-location request.
 * completedResponse then pairs them into rows and reports the tab index to the sectioned adapter.
 * getView binds rows through view holders, tagging each cell with "row|cell" for clicks and each
 * pending image view with a cache key, so image callbacks can find it again through
 * findViewWithTag. A "ScanSucceeded" notification starts a refetch, and destroyAdapter cancels
 * pending requests and drops the observer.
 */
package com.melmetro.app.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melmetro.app.R;
import com.melmetro.app.activity.ScanningActivity;
import com.melmetro.app.application.AlertViewFactory;
import com.melmetro.app.application.SKApp;
import com.melmetro.app.application.SKLogger;
import com.melmetro.app.controllers.IImageControllerCallback;
import com.melmetro.app.controllers.ListImageController;
import com.melmetro.app.fetchers.DataResponse;
import com.melmetro.app.fetchers.api.APIManager;
import com.melmetro.app.fetchers.api.IAPICallback;
import com.melmetro.app.fetchers.api.IAPIObject;
import com.melmetro.app.fetchers.api.SKAPI;
import com.melmetro.app.util.FrameConfigurator;
import com.melmetro.app.util.INotificationObserver;
import com.melmetro.app.util.NotificationCenter;
import com.melmetro.app.widget.ImageStackView;

import java.util.ArrayList;
import java.util.HashMap;
import com.melmetro.app.fetchers.api.skapi.ImageViewInfo;

public class ScanAdapter extends SKBaseAdapter implements IAPICallback, IImageControllerCallback, INotificationObserver {
    /**
     * Each row built by setScans holds this many families; getView also refuses to bind a scan_row
     * layout that does not have exactly this many children.
     */
    private static final int NUM_CELLS_PER_ROW = 2;
    /**
     * getItemViewType returns three distinct values, viewTypeStart through viewTypeStart + 2, for
     * header, data row and footer.
     */
    public static final int MAX_NUM_VIEW_TYPES = 3;
    /**
     * Joins row and cell index in click tags, and family id and ball image text in label tags;
     * both parsers split at the first occurrence.
     */
    public static final char SEPARATOR = '|';
    
    APIManager apiManager;
    SKLogger logger;
    AlertViewFactory alertFactory;
    SectionedListAdapter sectionedListAdapter;
    NotificationCenter notificationCenter;
    /**
     * Set by a ScanSucceeded notification so that the next completed list response also calls
     * notifyDataSetChanged on the sectioned adapter; cleared once that happens.
     */
    private boolean needToNotifyUpdatedItems = false;
    Activity activity;
    String fromScreen;
    ListView listView;
    ListImageController listImgController;
    String locationId;
    /**
     * A non-null request field means that request is pending: refresh will not start a second one,
     * and completedResponse and destroyAdapter reset it to null.
     */
    SKAPI.ProductsListRequest storeScanListReq;
    SKAPI.ProductsCollectScreenListRequest collectScanListReq;
    /**
     * Index 0 is an empty header entry and the last index an empty footer entry, with paired
     * families in between; stays empty until setScans gets a non-empty list.
     */
    ArrayList<ScanRowData> scans;
    int tabIdx;
    FrameConfigurator frameConfigurator;
    
    /**
     * Maps an image stack's shared load tag to the tag placed on its label, so responseReceived
     * can find the label once every stack bitmap has arrived; entries are added but never removed
     * here.
     */
    private HashMap<String, String> imageStackTagToTextTag;
    /**
     * Raw family list last loaded, reused by initialize and handed back by saveInstanceState.
     */
    ArrayList<SKAPI.ProductFamilyInfo> listState;
    
    public ScanAdapter(Activity activity, 
                       SectionedListAdapter sectionedListAdapter, 
                       SKLogger logger,
                       APIManager apiMgr,
                       FrameConfigurator frameConfigurator,
                       AlertViewFactory alertFactory,
                       ListImageController listImageController,
                       ListView listView,
                       NotificationCenter notificationCenter,
                       String locationId,
                       String fromScreen,
                       Object listState,
                       int tabIdx) {
        this.activity = activity;
        this.sectionedListAdapter = sectionedListAdapter;
        this.logger = logger;
        this.apiManager = apiMgr;
        this.frameConfigurator = frameConfigurator;
        this.alertFactory = alertFactory;
        this.listImgController = listImageController;
        this.listView = listView;
        this.notificationCenter = notificationCenter;
        this.locationId = locationId;
        this.fromScreen = fromScreen;
        this.tabIdx = tabIdx;
        // Saved state of any other type is ignored, leaving listState null so initialize fetches
        // instead.
        if (listState != null && listState instanceof ArrayList) {
            this.listState = (ArrayList<SKAPI.ProductFamilyInfo>) listState;
        }
        this.scans = new ArrayList<ScanRowData>();
        this.imageStackTagToTextTag = new HashMap<String, String>();
        // Paired with removeObserver in destroyAdapter.
        notificationCenter.addObserver(this, "ScanSucceeded");
    }
    
    @Override
    public void destroyAdapter() {
        // Cancels a pending request for this callback and nulls the field in both cases.
        if (storeScanListReq != null) {
            apiManager.cancel(storeScanListReq, this);
        }
        storeScanListReq = null;
        
        if (collectScanListReq != null) {
            apiManager.cancel(collectScanListReq, this);
        }
        collectScanListReq = null;
        notificationCenter.removeObserver(this);
    }
    
    @Override
    public void initialize() {
        // Reuses the saved list without a fetch, then makes the same visibility change and
        // sectioned-adapter report as a successful completedResponse.
        if (listState != null && listState.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            setScans(listState);
            if (sectionedListAdapter != null) {
                sectionedListAdapter.receivedResponse(tabIdx);
            }
        } else {
            refresh();
        }
    }

    @Override
    public int getItemViewType(int row) {
        // With two families scans has three entries: 0 header type, 1 row type, 2 footer type.
        // Recycling depends on these types so that a reused view is of the same kind.
        if (row == 0) {
            return viewTypeStart;
        } else if (row == scans.size() - 1) {
            return viewTypeStart + 2;
        } else {
            return viewTypeStart + 1;
        }
    }

    @Override
    public int getCount() {
        return scans != null ? scans.size() : 0;
    }

    @Override
    public Object getItem(int row) {
        return (scans != null && row < scans.size()) ? scans.get(row) : 0;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }
    
    @Override
    public View getView(int row, View oldView, ViewGroup viewGroup) {
        View viewToReturn;
        ViewHolder viewHolder;
        LayoutInflater mInflater = LayoutInflater.from(activity);
        // New views are inflated by row kind and given a ViewHolder tag; a recycled view brings
        // its holder back through getTag.
        if (oldView == null) {
            if (row == 0) {
                viewToReturn = mInflater.inflate(R.layout.scan_header, null);
                HeaderFooterViewHolder headerFooter = new HeaderFooterViewHolder(R.drawable.scan_row_header);
                headerFooter.populate((ImageView) viewToReturn);
                viewHolder = new ViewHolder(headerFooter);
                viewToReturn.setTag(viewHolder);
            } else if (row == scans.size() - 1) {
                viewToReturn = mInflater.inflate(R.layout.scan_footer, null);
                HeaderFooterViewHolder headerFooter = new HeaderFooterViewHolder(R.drawable.scan_row_footer);
                headerFooter.populate((ImageView) viewToReturn);
                viewHolder = new ViewHolder(headerFooter);
                viewToReturn.setTag(viewHolder);
            } else {
                viewToReturn = mInflater.inflate(R.layout.scan_row, null);
                ViewGroup vGroup = ((ViewGroup) viewToReturn);
                int childrenCount = vGroup.getChildCount();
                // A row layout with the wrong child count is returned without a tag or data, so if
                // it is recycled the null holder skips binding.
                if (childrenCount != NUM_CELLS_PER_ROW) {
                    return viewToReturn;
                }
                ViewHolderRow viewHolderRow = new ViewHolderRow(frameConfigurator);
                viewHolderRow.populate(vGroup, childrenCount);
                viewHolder = new ViewHolder(viewHolderRow);
                viewToReturn.setTag(viewHolder);
            }
        } else {
            viewToReturn = oldView;
            viewHolder = (ViewHolder) oldView.getTag();
        }
        
        if (viewHolder != null) {
            // Header and footer only receive their drawable, while data rows get the row
            // background and then each cell.
            if (row == 0 || row == scans.size() - 1) {
                populateHeaderFooterImages((HeaderFooterViewHolder) viewHolder.holder);
            } else {
                ScanRowData rowData = scans.get(row);
                if (rowData != null) {
                    ViewHolderRow holderRow = (ViewHolderRow) viewHolder.holder;
                    populateRowImage(holderRow);
                    for (int i = 0; i < NUM_CELLS_PER_ROW; i++) {
                        // The second slot is null when a row holds the last family of an odd-sized
                        // list, which hides that cell.
                        SKAPI.ProductFamilyInfo info = rowData.info[i];
                        ViewElementHolder viewElementHolder = holderRow.rowElements[i];
                        populateDataIntoViewElementHolder(info, viewElementHolder, row, i);
                    }
                }
            }
        }
        return viewToReturn;
    }
    
    private void populateHeaderFooterImages(HeaderFooterViewHolder headerFooterHolder) {
        if (setImages) {
            headerFooterHolder.image.setImageResource(headerFooterHolder.resId);
        }
    }
    
    private void populateRowImage(ViewHolderRow viewHolderRow) {
        if (setImages) {
            viewHolderRow.mainGroup.setBackgroundResource(R.drawable.scan_row_rest);
        }
    }
    
    private void populateDataIntoViewElementHolder(SKAPI.ProductFamilyInfo info, ViewElementHolder viewElementHolder, int row, int cellNumber) {
        // A null family hides its cell; a family makes the cell visible again, since recycled
        // cells may have been hidden.
        if (info == null) {
            // hide empty cell
            viewElementHolder.scanCellLayout.setVisibility(View.GONE);
        } else {
            viewElementHolder.scanCellLayout.setVisibility(View.VISIBLE);
            viewElementHolder.scanLabel.setText(info.title);
            if (info.featured) {
                viewElementHolder.scanFeaturedImg.setVisibility(View.VISIBLE);
            } else {
                viewElementHolder.scanFeaturedImg.setVisibility(View.GONE);
            }
            // Row 3, cell 1 gives the tag "3|1", which the click listener parses back.
            viewElementHolder.scanCellLayout.setTag(new Integer(row).toString() 
                                                    + ScanAdapter.SEPARATOR 
                                                    + new Integer(cellNumber).toString());
            viewElementHolder.scanCellLayout.setOnClickListener(clickListener);
            loadElementImages(info, viewElementHolder);
        }
    }
    
    View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String modelAddress = (String) v.getTag();
            if (modelAddress != null) {
                // "3|1" splits at the first separator into row 3 and cell 1; getItem then returns
                // that row's ScanRowData and the cell index picks the family.
                int separatorPos = modelAddress.indexOf(ScanAdapter.SEPARATOR);
                if (separatorPos != -1 && separatorPos < modelAddress.length()) {
                    int row = new Integer(modelAddress.substring(0, separatorPos));
                    int cellNumber = new Integer(modelAddress.substring(separatorPos + 1, modelAddress.length()));
                    ScanRowData data = (ScanRowData) getItem(row);
                    if (cellNumber < data.info.length) {
                        SKAPI.ProductFamilyInfo info = data.info[cellNumber];
                        if (info != null) {
                            logScanTapped(info, fromScreen);
                            ScanningActivity.ScreenArgs args = new ScanningActivity.ScreenArgs();
                            args.locationId = locationId;
                            args.productInfo = info;
                            // The product and location reach ScanningActivity through the
                            // application's next-screen args rather than intent extras.
                            SKApp application = ((SKApp) activity.getApplication());
                            application.setNextScreenArgs(args);
                            Intent intent = new Intent(activity, ScanningActivity.class); 
                            activity.startActivity(intent);
                        }
                    }    
                }
            }
        }
    };
    
    /**
     * Shows the cached main bitmap if present. Otherwise it shows nothing and tags the view with
     * family id plus URL so responseReceived can place the bitmap later. The tag is cleared when
     * the bitmap is cached so a recycled view does not pick up a stale load.
     */
    private void loadElementImages(SKAPI.ProductFamilyInfo info, ViewElementHolder viewElementHolder) {
        if (setImages) {
            String itemImgUrl = info.smallImageUrl;
            String tag = info.productFamilyId + info.smallImageUrl; // family id + small image url as tag
            Bitmap bitmap = listImgController.findBitmapInCache(itemImgUrl);
            
            viewElementHolder.scanMainImg.setImageBitmap(bitmap);
            if (bitmap == null) {
                viewElementHolder.scanMainImg.setTag(tag);
                listImgController.loadImage(itemImgUrl, tag, this);
            } else {
                viewElementHolder.scanMainImg.setTag(null);
            }
            
            // Uncached stack images are all requested under one shared tag, the stack's toString,
            // with the label text withheld and the label tagged "familyId|ballText". Cached images
            // are set at once, and when setBitmap reports the stack complete, the tags are cleared
            // and the text is shown directly.
            viewElementHolder.scanImgStack.setImages(info.imageStack);
            for (ImageViewInfo ii : info.imageStack) {
                bitmap = listImgController.findBitmapInCache(ii.imageUrl);
                if (bitmap == null) { // stack images will keep the info.imageStack tag to indicate that all the bitmaps haven't returned
                    tag = info.imageStack.toString();
                    viewElementHolder.scanImgStack.setTag(tag);
                    String ballImageTextKey = null;
                    if (info.ballImageText != null) {
                        ballImageTextKey = info.productFamilyId + ScanAdapter.SEPARATOR + info.ballImageText; 
                    }
                    viewElementHolder.scanImgStackLabel.setText(null);
                    viewElementHolder.scanImgStackLabel.setTag(ballImageTextKey);
                    if (ballImageTextKey != null) {
                        imageStackTagToTextTag.put(tag, ballImageTextKey);
                    }
                    listImgController.loadImage(ii.imageUrl, tag, this);
                } else { // this image is already cached
                    boolean allImagesReturned = viewElementHolder.scanImgStack.setBitmap(ii.imageUrl, bitmap);
                    if (allImagesReturned) {
                        viewElementHolder.scanImgStack.setTag(null);
                        viewElementHolder.scanImgStackLabel.setText(info.ballImageText);
                        viewElementHolder.scanImgStackLabel.setTag(null);
                    }
                }
            }
            // Only the featured badge drawable is set here; its visibility was decided in
            // populateDataIntoViewElementHolder.
            if (info.featured) {
                viewElementHolder.scanFeaturedImg.setImageResource(R.drawable.scan_featured);
            }
            viewElementHolder.scanCellLayout.setBackgroundResource(R.drawable.scan_background_selector);
        }
    }
    
    /**
     * Re-requests only images whose views still carry a tag, that is, ones not yet filled; for the
     * stack, every stack URL is requested again under the stack's tag.
     */
    private void refreshRowImages(SKAPI.ProductFamilyInfo info, ViewElementHolder viewElementHolder) {
        if (info != null && viewElementHolder != null) {
            String itemImgUrl = info.smallImageUrl;
            Object tag = viewElementHolder.scanMainImg.getTag();
            if (tag != null) {
                listImgController.loadImage(itemImgUrl, (String) tag, this);
            }
            
            Object ImageStackTextTag = viewElementHolder.scanImgStack.getTag();
            if (ImageStackTextTag != null) {
                for(ImageViewInfo i : info.imageStack) {
                    listImgController.loadImage(i.imageUrl, (String) ImageStackTextTag, this);
                }
            }
        }
    }
    
    /**
     * A null locationId selects the collect-screen request, any other value the per-location
     * request; if the matching request is already pending nothing new starts.
     */
    private void refresh() {
        if (locationId == null) {
            if (collectScanListReq == null) {
                collectScanListReq = new SKAPI.ProductsCollectScreenListRequest();
                apiManager.fetchInBackground(collectScanListReq, this);
            }
        } else {
            if (storeScanListReq == null) {
                storeScanListReq = new SKAPI.ProductsListRequest();
                storeScanListReq.locationId = locationId;
                apiManager.fetchInBackground(storeScanListReq, this);
            }
        }
    }

    /**
     * Even indexes start a new row: five families give [0,1], [2,3], [4,null], then a header is
     * prepended and a footer appended, making five entries. A null or empty list leaves scans
     * unchanged.
     */
    private void setScans(ArrayList<SKAPI.ProductFamilyInfo> productInfos) {
        if (productInfos != null && productInfos.size() != 0) {
            scans.clear();
            ScanRowData data = null;
            for (int i = 0; i < productInfos.size(); i++) {
                if (i % 2 == 0) {
                    if (data != null) {
                        scans.add(data);
                    }
                    data = new ScanRowData();
                }
                data.info[i % 2] = productInfos.get(i);
            }
            if (data != null) {
                scans.add(data);
            }
            if (scans.size() > 0) {
                ScanRowData headerRowData = new ScanRowData();
                scans.add(0, headerRowData);
                
                ScanRowData footerRowData = new ScanRowData();
                scans.add(footerRowData);
            }
        }
    }
    
    public void completedResponse(IAPIObject request, DataResponse response) {
        // Only this adapter's two list requests are handled, and the response type cast depends on
        // which one completed.
        if (request == collectScanListReq || request == storeScanListReq) {
            if (response.success && response.responseData != null) {
                listView.setVisibility(View.VISIBLE);
                if (request == collectScanListReq) {
                    SKAPI.ProductsCollectScreenListResponse resp = (SKAPI.ProductsCollectScreenListResponse) response.responseData;
                    listState = resp.productFamilies;
                } else {
                    SKAPI.ProductsListResponse resp = (SKAPI.ProductsListResponse) response.responseData;
                    listState = resp.productFamilies;
                }
                setScans(listState);
                if (sectionedListAdapter != null) {
                    sectionedListAdapter.receivedResponse(tabIdx);
                }

                // The extra full notify happens only for a refetch triggered by ScanSucceeded.
                if (needToNotifyUpdatedItems && sectionedListAdapter != null) {
                    sectionedListAdapter.notifyDataSetChanged();
                    needToNotifyUpdatedItems = false;
                }
            } else {
                alertFactory.showResponseErrorAlert(response);
            }
            // The request field is cleared on success and failure alike, so a later refresh can
            // fetch again.
            if (request == collectScanListReq) {
                collectScanListReq = null;
            } else {
                storeScanListReq = null;
            }
        }
    }

    public void receivedResponse(IAPIObject apiObject, DataResponse response) {
        
    }

    /**
     * Position is local to this adapter, since the sectioned adapter subtracts earlier sections'
     * counts; header and footer positions are skipped because they carry no families.
     */
    public void positionVisible(int position, Object viewHolder) {
        ScanRowData rowData = scans.get(position);
        if (rowData != null && viewHolder != null && position != 0 && position != scans.size() - 1) { // first and last positions are header and footer
            ViewHolder holder = (ViewHolder) viewHolder;
            ViewHolderRow holderRow = (ViewHolderRow) holder.holder;
            for (int i = 0; i < rowData.info.length; i++) {
                refreshRowImages(rowData.info[i], holderRow.rowElements[i]);
            }
        }
    }
    
    /**
     * Looks the tag up in the list; if no view still carries it, the view was rebound elsewhere
     * and the bitmap is dropped. A plain image gets the bitmap and loses its tag. A stack adds the
     * bitmap, and once complete its label shows the text after the first separator, e.g. "42|Ball"
     * gives "Ball"; separatorPos > 0 requires a non-empty id before it.
     */
    public void responseReceived(IImageControllerCallback callback, String tag, String url, Bitmap bitmap) {
        if (tag != null && bitmap != null && setImages) {
            View view = listView.findViewWithTag(tag);
            if (view != null) {
                if (view instanceof ImageView) {
                    ((ImageView) view).setImageBitmap(bitmap);
                    view.setTag(null);
                } else if (view instanceof ImageStackView) {
                    boolean allImagesReturned = ((ImageStackView) view).setBitmap(url, bitmap);
                    if (allImagesReturned) {
                        // all images from image stack have returned, show the ball image text
                        String ballImageTextTag = imageStackTagToTextTag.get(tag);
                        if (ballImageTextTag != null) {
                            TextView textView = (TextView) listView.findViewWithTag(ballImageTextTag);
                            if (textView != null) {
                                int separatorPos = ballImageTextTag.indexOf(ScanAdapter.SEPARATOR);
                                if (separatorPos > 0 && separatorPos < ballImageTextTag.length()) {
                                    String text = ballImageTextTag.substring(separatorPos + 1, ballImageTextTag.length());
                                    textView.setText(text);
                                    textView.setTag(null);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Caches the subviews of one cell; populate must run before the fields are used, and it also
     * gives the stack view its frame configurator.
     */
    static class ViewElementHolder {
        TextView scanLabel; 
        ImageView scanMainImg; 
        ImageStackView scanImgStack;
        FrameConfigurator frameConfigurator;
        TextView scanImgStackLabel;
        ImageView scanFeaturedImg;
        RelativeLayout scanCellLayout;
        
        public ViewElementHolder(FrameConfigurator config) {
            frameConfigurator = config;
        }
        
        public void populate(View elementLayout) {
            scanLabel = (TextView) elementLayout.findViewById(R.id.scan_label);
            scanMainImg = (ImageView) elementLayout.findViewById(R.id.scan_main_img);
            scanImgStack = (ImageStackView) elementLayout.findViewById(R.id.scan_img_stack);
            scanImgStack.setFrameConfigurator(frameConfigurator);
            scanImgStackLabel = (TextView) elementLayout.findViewById(R.id.scan_img_stack_label);
            scanFeaturedImg = (ImageView) elementLayout.findViewById(R.id.scan_featured_img);
            scanCellLayout = (RelativeLayout) elementLayout.findViewById(R.id.scan_cell_layout);
        }
    }
    
    /**
     * One element holder per child of the row layout, in child order, so cell index i in
     * ScanRowData maps to child i.
     */
    static class ViewHolderRow {
        ViewElementHolder[] rowElements = new ViewElementHolder[NUM_CELLS_PER_ROW];
        ViewGroup mainGroup;
        FrameConfigurator frameConfigurator;
        
        public ViewHolderRow(FrameConfigurator config) {
            frameConfigurator = config;
        }
        
        public void populate(ViewGroup rootContainer, int numChildren) {
            if (rootContainer != null) {
                mainGroup = rootContainer;
                for (int i = 0; i < numChildren; i++) {
                    View root = rootContainer.getChildAt(i);
                    ViewElementHolder vh = new ViewElementHolder(frameConfigurator);
                    vh.populate(root);
                    rowElements[i] = vh;
                }
            }
        }
    }
    
    /**
     * The drawable id is fixed at creation and applied by populateHeaderFooterImages only when
     * images are enabled.
     */
    static class HeaderFooterViewHolder {
        ImageView image;
        int resId;
        
        public HeaderFooterViewHolder(int resId) {
            this.resId = resId;
        }
        
        public void populate(ImageView image) {
            this.image = image;
        }
    }
    
    /**
     * Wraps either a HeaderFooterViewHolder or a ViewHolderRow; getView and positionVisible choose
     * the cast from the row position.
     */
    static class ViewHolder {
        Object holder;
        
        public ViewHolder(Object viewHolder) {
            this.holder = viewHolder;
        }
    }
    
    /**
     * Header and footer entries leave both slots null.
     */
    private class ScanRowData {
        public SKAPI.ProductFamilyInfo[] info = new SKAPI.ProductFamilyInfo[NUM_CELLS_PER_ROW];
    }
    
    /**
     * INotificationObserver methods
     */
    
    public void onNotification(String eventName, HashMap<String, Object> arguments) {
        // Refetches the list and flags a full notify. If a request is already pending, refresh
        // starts nothing new, but the flag still applies to that pending response.
        if (eventName == "ScanSucceeded") {
            refresh();
            needToNotifyUpdatedItems = true;
        }
    }
    
    private void logScanTapped(SKAPI.ProductFamilyInfo info, String screenSource) {
        // A null screen or family id is logged as "Unknown", and canScan as "Yes" or "No".
        screenSource = screenSource != null ? screenSource : "Unknown";
        String productFamilyId = info.productFamilyId != null ? info.productFamilyId : "Unknown";
        String canScanString = info.canScan ? "Yes" : "No";
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("FromScreen", screenSource);
        args.put("FamilyId", productFamilyId);
        args.put("CanScan", canScanString);
        logger.onEvent("Scans|ScanItemTapped", args);
    }
    
    /**
     * Returns the raw family list; passing it as listState to a new adapter lets initialize skip
     * the fetch.
     */
    public Object saveInstanceState() {
        return listState;
    }
}
