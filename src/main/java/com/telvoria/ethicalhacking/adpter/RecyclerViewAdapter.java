/*
 * Shows a list of ContentDto items either as plain title rows or as grid cells that can download a
 * book, chosen once by the constructor flag. In grid mode, a tap on the cell or its download
 * button checks storage write permission, builds a Drive download URL from the item's path, queues
 * it with ThinDownloadManager and drives the cell's progress bar. The download callbacks mark the
 * item downloaded and point its path at the local PDF, or report failure, then call
 * notifyDataSetChanged so onBindViewHolder redraws the cell from the changed item. Without
 * permission, a Snackbar offers to open the app's settings page.
 */
package com.telvoria.ethicalhacking.adpter;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.telvoria.ethicalhacking.R;
import com.telvoria.ethicalhacking.dto.ContentDto;
import com.telvoria.ethicalhacking.util.SharedConstent;

import java.util.ArrayList;

import pub.devrel.easypermissions.EasyPermissions;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * getItemViewType returns one of these two types, but onCreateViewHolder picks its layout from
     * isGrid alone, so every row of one adapter gets the same type.
     */
    private static final int Grid_VIEW_TYPE = 1;

    private static final int List_ITEM_VIEW_TYPE = 0;

    /**
     * The adapter keeps the caller's list itself, and the download callbacks change its items in
     * place.
     */
    private ArrayList<ContentDto> itemsData;
    /**
     * Fixed at construction; it selects the layout, the holder class and the view type for every
     * row.
     */
    private boolean isGrid;
    private Context context;

    /**
     * A null list is accepted; getItemCount then reports zero rows.
     */
    public RecyclerViewAdapter(ArrayList<ContentDto> itemsData, Context context, boolean isGrid) {
        this.itemsData = itemsData;
        this.context = context;
        this.isGrid=isGrid;

    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        // The holder class made here must match the cast in onBindViewHolder, which branches on
        // the same flag.
        if (!isGrid) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_row_item, parent, false);
            return new ContentsViewHolder(v);
        } else {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.content_row_item, parent, false);
            return new GridContentsViewHolder(v);
        }
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // - get data from your itemsData at this position
        // - replace the contents of the view with that itemsData
        // getItemCount reports 0 for a null list, so binding only runs when itemsData is present.
        final ContentDto contentDtoObj = itemsData.get(position);
        if (!isGrid) {
            ((ContentsViewHolder) holder).titleText.setText(contentDtoObj.getTitle());
        } else {
            final GridContentsViewHolder gridContentHolder = (GridContentsViewHolder) holder;
            gridContentHolder.titleText.setText(contentDtoObj.getTitle());
            // Items already downloaded hide the download button, and a cell rebound after its
            // download drops the cell's download listener, so a tap only opens the book.
            if (contentDtoObj.isDownload()) {
                gridContentHolder.downloadButton.setVisibility(View.GONE);
                gridContentHolder.itemView.setOnClickListener(null);
            } else {
                gridContentHolder.downloadButton.setVisibility(View.VISIBLE);
                // Tapping the whole cell and tapping the button start the same download, once:
                // the cell's listener goes until a failed download rebinds the cell.
                gridContentHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Permission is checked at tap time, not at bind time, so a permission
                        // granted in settings counts on the next tap without a rebind.
                        if(hasStoragePermission()) {
                            gridContentHolder.downloadButton.setVisibility(View.GONE);
                            gridContentHolder.itemView.setOnClickListener(null);
                            gridContentHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                            // Until a download completes the item's path holds the Drive file id,
                            // so a path of xyz gives a URL ending in id=xyz.
                            final String URL = "https://drive.google.com/uc?export=download&id=" + contentDtoObj.getPath();
                            downloadFile(URL, contentDtoObj, gridContentHolder.downloadProgressBar);
                        }else{
                            // The root view is passed so openSnackBar can find the activity's
                            // content frame inside it.
                            openSnackBar(view.getRootView(),"Please Enable Permission To Read File.");
                        }
                    }
                });
                gridContentHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(hasStoragePermission()) {
                            gridContentHolder.downloadButton.setVisibility(View.GONE);
                            gridContentHolder.itemView.setOnClickListener(null);
                            gridContentHolder.downloadProgressBar.setVisibility(View.VISIBLE);
                            final String URL = "https://drive.google.com/uc?export=download&id=" + contentDtoObj.getPath();
                            downloadFile(URL, contentDtoObj, gridContentHolder.downloadProgressBar);
                        }else{
                            openSnackBar(view.getRootView(),"Please Enable Permission To Read File.");
                        }
                    }
                });
            }
        }
    }

    /**
     * Anchors the Snackbar on the android.R.id.content view found under the given root;
     * LENGTH_INDEFINITE keeps it up until the user acts, and its Ok action opens app settings.
     */
    private void openSnackBar(View view,String message) {
        Snackbar snackbar = Snackbar
                .make(view.findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Ok", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToPermissionSettings();
            }
        });
        snackbar.show();
    }

    /**
     * Opens this app's details screen in system settings, picked by a package: URI built from the
     * context's package name, where the user can grant the storage permission.
     */
    private void goToPermissionSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    /**
     * Checks only WRITE_EXTERNAL_STORAGE, which the download to external storage needs; it never
     * asks for the permission, it only reports whether it is already granted.
     */
    private boolean hasStoragePermission() {
        if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * List-mode holder: only the title view from list_row_item.
     */
    private class ContentsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;

        public ContentsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.title);
        }
    }

    /**
     * Grid-mode holder; the button and progress bar switch visibility as a download starts and
     * ends.
     */
    private class GridContentsViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private ImageView downloadButton;
        private ProgressBar downloadProgressBar;

        public GridContentsViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.titleText);
            downloadButton = itemView.findViewById(R.id.DowloadimageView);
            downloadProgressBar = itemView.findViewById(R.id.downloadProgressBar);
        }
    }

    /**
     * Every position gets the same type, so RecyclerView never mixes holder kinds within one
     * adapter instance.
     */
    @Override
    public int getItemViewType(int position) {
        if (isGrid) {
            return Grid_VIEW_TYPE;
        } else {
            return List_ITEM_VIEW_TYPE;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called while itemsData is
        // null.
        return itemsData != null ? itemsData.size() : 0;
    }


    /**
     * Builds the request with its status listener and queues it on a manager created for this call
     * alone.
     */
    private void downloadFile(String url, ContentDto contentDto, ProgressBar downloadProgressBar) {

        // Create a new instance of ThinDownloadManager object
        ThinDownloadManager downloadManager = new ThinDownloadManager();

        // Create the download request object
        DownloadRequest downloadRequest = makeDownloadRequest(url,contentDto,downloadProgressBar);

        // Add the instance into the queue
        downloadManager.add(downloadRequest);
    }
    private DownloadRequest makeDownloadRequest(String url, final ContentDto contentDto, final ProgressBar progressBar) {
        // Set the status change callback for the request
        Uri downloadUri = Uri.parse(url);
        // The destination is the files directory plus the title and .pdf, so a title of Intro
        // gives a path ending in Ethical Hacking/.files/Intro.pdf.
        Uri destinationUri = Uri.parse(SharedConstent.getFilesDirectory() + "/" + contentDto.getTitle() + ".pdf");
        return new DownloadRequest(downloadUri)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(destinationUri)
                .setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        // Setting the flag before notifyDataSetChanged makes the rebind hide the
                        // button and clear the cell's tap listener.
                        contentDto.setDownload(true);
                        progressBar.setVisibility(View.GONE);
                        // The path now names the local PDF rather than the Drive id, built the
                        // same way as the destination URI.
                        contentDto.setPath(SharedConstent.getFilesDirectory() + "/" + contentDto.getTitle() + ".pdf");
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        // Clearing the flag and rebinding brings back the download button and both
                        // click listeners, so the user can try again.
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, "Downloading Failed.", Toast.LENGTH_LONG).show();
                        contentDto.setDownload(false);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        Log.d("DownloadTask","file downloading "+progress);
                        // The library reports progress as a percentage, which fits the bar's
                        // default maximum of 100.
                        progressBar.setProgress(progress);
                    }
                });
    }
}
