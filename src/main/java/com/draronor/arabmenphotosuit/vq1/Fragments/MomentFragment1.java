/*
 * Shows photo "moments" as a grid, one cell per Section in Global.SECTION_LIST, each with a cover
 * image, timestamp and item count. Tapping a cell opens MomentItemActivity for that timestamp.
 * Each cell's menu can move the moment's media into the private store, delete it or show details.
 * The grid, the background tasks and the back-press handler all work on the shared static lists in
 * Global (SECTION_LIST, IMAGE_LIST, CUSTOM_MEDIA_ARRAY_LIST), and the adapter reads SECTION_LIST
 * live, so every change shows only after notifyDataSetChanged. onResume fetches everything again
 * unless the fragment is coming back from an activity it started itself.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.Models.Section;
import com.draronor.arabmenphotosuit.vq1.PopupQuickAction.QuickActionItem;
import com.draronor.arabmenphotosuit.vq1.PopupQuickAction.QuickActionPopup;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.UI.MainActivity1;
import com.draronor.arabmenphotosuit.vq1.UI.MomentItemActivity;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DBHelper;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;
import com.draronor.arabmenphotosuit.vq1.Utilities.RandomStringGenerator;
import com.draronor.arabmenphotosuit.vq1.fileUtil.FBRenameThread;
import com.draronor.arabmenphotosuit.vq1.fileUtil.FileUtil;
import com.draronor.arabmenphotosuit.vq1.fileUtil.MediaStoreHelper;

import java.io.File;

public class MomentFragment1 extends Fragment {
    private GridView gvMomentAlbum;
    /**
     * Action ids given to each QuickActionItem and matched by the popup listener's switch in
     * getView.
     */
    private static final int ID_PRIVATE = 1;
    private static final int ID_DELETE = 2;
    private static final int ID_DETAIL = 3;
    private static final int ID_RENAME = 4;
    private Activity activity;
    private MomentAdapter momentAdapter;
    /**
     * Timestamp of the last tapped section, passed to MomentItemActivity as the Global.TIMESTAMP
     * extra.
     */
    private String MtimeStamp;
    /**
     * Static, so it is shared by every instance of this fragment. The startActivity override sets
     * it, and onResume reads it and then clears it.
     */
    private static boolean RESUME_FROM_ACTIVITY = false;
    /**
     * Index in SECTION_LIST of the last tapped section. fragmentBackPress writes the cover and
     * count back to that index.
     */
    private int momentPosition=0;

    public MomentFragment1() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Cached for the adapter, the dialogs and the DBHelper instances built later in the
        // background tasks.
        activity = getActivity();
        View mContentView = inflater.inflate(R.layout.fragment_moment1,
                container, false);

        gvMomentAlbum = mContentView.findViewById(R.id.gvTimeLineItem);
        // setNestedScrollingEnabled exists only from API 21, so older devices skip the call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            gvMomentAlbum.setNestedScrollingEnabled(true);
        }
        // The adapter is bound before any fetch. It reads SECTION_LIST on each call, so it shows
        // whatever the list holds now and fills in when FetchMomentData finishes.
        loadData();

        return mContentView;
    }

    /**
     * Creates the adapter and wires cell taps. It needs gvMomentAlbum and activity set first,
     * which onCreateView does.
     */
    private void loadData() {
        momentAdapter = new MomentAdapter(activity);
        gvMomentAlbum.setAdapter(momentAdapter);
        gvMomentAlbum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saved so that fragmentBackPress can update this same section when the user comes
                // back.
                momentPosition=position;
                MtimeStamp = Global.SECTION_LIST.get(position).getTimestamp();
                Intent intent = new Intent(getActivity(), MomentItemActivity.class);
                intent.putExtra(Global.TIMESTAMP, MtimeStamp);
                // Goes through the overridden startActivity, which sets RESUME_FROM_ACTIVITY so
                // the next onResume only refreshes and does not fetch again.
                startActivity(intent);


            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!RESUME_FROM_ACTIVITY) {
            new FetchMomentData().execute();
        } else {
            if (Global.IMAGE_LIST.size() > 0) {
                if (momentAdapter != null)
                    momentAdapter.notifyDataSetChanged();
            }

        }
        // Cleared on every resume, so a later resume from elsewhere fetches again.
        RESUME_FROM_ACTIVITY = false;
    }

    // Marks that the next resume comes back from a started activity, so data is not fetched again
    @Override
    public void startActivity(Intent intent) {
        RESUME_FROM_ACTIVITY = true;
        super.startActivity(intent);
    }

    /**
     * Sorts the moment data again through AppUtil, then binds a fresh adapter. invalidateViews
     * forces cells already on screen to be rebuilt from the sorted SECTION_LIST.
     */
    public void sortListFormoment() {
        AppUtil.MomentsortImageList(getActivity());
        momentAdapter = new MomentAdapter(activity);
        gvMomentAlbum.setAdapter(momentAdapter);
        if (momentAdapter != null) {
            momentAdapter.notifyDataSetChanged();
            gvMomentAlbum.invalidateViews();
        }
    }

    /**
     * Restores the main toolbar, then syncs the section at momentPosition with the moment's items
     * that IMAGE_LIST holds on return from MomentItemActivity. Always returns false.
     */
    public boolean fragmentBackPress() {
        // The toolbar is restored only when the host is MainActivity1. The section sync below runs
        // in either case.
        if (getActivity() instanceof MainActivity1) {
            ((MainActivity1) getActivity()).bindToolBar();
            ((MainActivity1) getActivity()).setActionBar(false, 0);
        }
        // An empty IMAGE_LIST means the moment has no items left, so its section is dropped if
        // the section list still holds it.
        if(Global.IMAGE_LIST.size()==0)
        {
            if (momentPosition < Global.SECTION_LIST.size())
                Global.SECTION_LIST.remove(momentPosition);
        }
        else {
            // The cover follows the first IMAGE_LIST entry.
            if(!Global.SECTION_LIST.get(momentPosition).getCover().equals(Global.IMAGE_LIST.get(0).getMediaPath()))
            {
                Global.SECTION_LIST.get(momentPosition).setCover(Global.IMAGE_LIST.get(0).getMediaPath());

            }
            // The count follows IMAGE_LIST. For example, if 2 of a moment's 5 items were removed
            // inside MomentItemActivity, the cell then shows "(3)".
            Global.SECTION_LIST.get(momentPosition).setItemCount(Global.IMAGE_LIST.size());
        }
        // Redraws the grid so a dropped section, a new cover or a new count shows at once.
        momentAdapter.notifyDataSetChanged();
        return false;
    }


    ///class for set album//////
    private class MomentAdapter extends BaseAdapter {
        /**
         * Context for Glide, the popup and the dialogs. The adapter keeps no list of its own and
         * reads Global.SECTION_LIST on each call.
         */
        Context context;

        public MomentAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // One cell per section. An empty SECTION_LIST gives an empty grid.
            return Global.SECTION_LIST.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the Section. Callers index SECTION_LIST themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on each call and the recycled convertView is not reused, so
            // each cell's listeners are bound to its own final position.
            convertView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.moment_album_adapter, parent, false);
            final TextView txtAlbum = convertView.findViewById(R.id.txtAlbum);

            ImageView imgCover = convertView
                    .findViewById(R.id.imgCover);
            TextView txtCount = convertView
                    .findViewById(R.id.txtCount);
            // Glide loads the cover path into imgCover off the main thread.
            Glide.with(context).load(Global.SECTION_LIST.get(position).getCover())
                    .into(imgCover);

            txtAlbum.setText(Global.SECTION_LIST.get(position).getTimestamp());
            // The count is shown in parentheses, for example "(12)" for a section with 12 items.
            txtCount.setText("(" + Global.SECTION_LIST.get(position).getItemCount() + ")");
            // A new popup with its items is built each time the cell's more button is tapped.
            convertView.findViewById(R.id.imgMore).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    QuickActionItem addtoPrivate = new QuickActionItem(ID_PRIVATE, "Add to private", null);
                    QuickActionItem delete = new QuickActionItem(ID_DELETE, "Delete", null);
                    QuickActionItem detail = new QuickActionItem(ID_DETAIL, "Detail", null);
                    QuickActionItem rename = new QuickActionItem(ID_RENAME, "Rename", null);


                    // The popup lays its actions out as a vertical list anchored to the tapped
                    // button.
                    QuickActionPopup quickAction = new QuickActionPopup(context, LinearLayout.VERTICAL);

                    quickAction.addActionItem(addtoPrivate);
                    quickAction.addActionItem(delete);
                    quickAction.addActionItem(detail);

                    quickAction.show(v);

                    quickAction.setOnActionItemClickListener(new QuickActionPopup.OnActionItemClickListener() {
                        @Override
                        public void onItemClick(QuickActionPopup source, int pos, int actionId) {

                            // position is the cell's final getView parameter, so every action
                            // works on the section of the tapped cell.
                            switch (actionId) {
                                case ID_PRIVATE:
                                    // Receives the Section object itself. The task later removes
                                    // it from SECTION_LIST by identity, not by index.
                                    new AddToPrivateAlbum().execute(Global.SECTION_LIST.get(position));
                                    break;
                                case ID_DELETE:
                                    // Deletion starts only from this dialog's confirm button.
                                    // Cancel just closes the dialog.
                                    final Dialog dialog = new Dialog(context, R.style.CustomDialog);
                                    dialog.setContentView(R.layout.delete_dialog);
                                    TextView txtCancel = dialog.findViewById(R.id.txtDialogCancel);
                                    TextView txtConfirm = dialog.findViewById(R.id.txtDialogConfirm);
                                    TextView txtWarning = dialog.findViewById(R.id.txtWarning);
                                    // The warning quotes the section's item count, for example
                                    // "Are you sure to delete 7 files?".
                                    txtWarning.setText("Are you sure to delete " + Global.SECTION_LIST.get(position).getItemCount() + " files?");

                                    txtCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogDismiss.dismissWithCheck(dialog);
                                        }
                                    });

                                    txtConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                            // Closed before the task starts, so it does not
                                            // overlap the task's own progress dialog.
                                            DialogDismiss.dismissWithCheck(dialog);

                                            new DeleteMomentAlbum().execute(Global.SECTION_LIST.get(position));
                                        }
                                    });

                                    dialog.show();
                                    break;

                                case ID_DETAIL:
                                    AppUtil.getMomentDetail(context, Global.SECTION_LIST.get(position));
                                    break;
                                case ID_RENAME:

                                    final Dialog renameDialog = new Dialog(context, R.style.CustomDialog);
                                    renameDialog.setContentView(R.layout.dialog_for_rename);
                                    TextView renameCancel = renameDialog.findViewById(R.id.txtDialogCancel);
                                    TextView renameConfirm = renameDialog.findViewById(R.id.txtDialogConfirm);

                                    final EditText txtRename = renameDialog.findViewById(R.id.txtRename);
                                    // The field starts with the full media path of the IMAGE_LIST
                                    // entry at this position, and the cursor is placed at its end.
                                    String path = Global.IMAGE_LIST.get(position).getMediaPath();
                                    txtRename.setText(path);
                                    txtRename.setSelection(path.length());

                                    renameCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            DialogDismiss.dismissWithCheck(renameDialog);
                                        }
                                    });

                                    renameConfirm.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                File from, to;
                                                String newAlbumName = txtRename.getText().toString();
                                                // An empty name keeps the dialog open and shows an
                                                // error on the field.
                                                if (newAlbumName.isEmpty()) {
                                                    txtRename.requestFocus();
                                                    txtRename.setError("ImageAlbum name can not be empty!");
                                                    return;
                                                }


                                                String oldpath = Global.IMAGE_LIST.get(position).getMediaPath();

                                                // from is the folder that holds the file, and to is
                                                // a folder next to it under the new name. For
                                                // example, /a/b/c.jpg with the name "d" gives from
                                                // /a/b and to /a/d.
                                                from = new File(oldpath).getParentFile();

                                                to = new File(from.getParentFile(), newAlbumName);

                                                if (FileUtil.renameFolder(from, to, context)) {
                                                    // After a successful folder rename, an
                                                    // FBRenameThread is built with the old and new
                                                    // absolute paths and a MediaStoreHelper whose
                                                    // Handler posts to the main looper.
                                                    new FBRenameThread(from.getAbsolutePath(),
                                                            to.getAbsolutePath(), new MediaStoreHelper(context,
                                                            new Handler(context.getMainLooper())));
                                                    DialogDismiss.dismissWithCheck(renameDialog);

                                                } else {

                                                    // A failed rename leaves the dialog open so another
                                                    // name can be tried.
                                                    Toast.makeText(context, "Try different name", Toast.LENGTH_SHORT).show();

                                                }
                                            } catch (Exception ex) {
                                                // Any exception is only printed, and the dialog
                                                // stays open.
                                                ex.printStackTrace();
                                            }

                                        }
                                    });
                                    renameDialog.show();
                                    break;

                            }
                        }
                    });
                    quickAction.setOnDismissListener(new QuickActionPopup.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                        }
                    });


                }
            });

            return convertView;
        }

    }


    /**
     * Reloads all media and sections off the main thread behind a progress dialog that cannot be
     * cancelled, then redraws the grid.
     */
    private class FetchMomentData extends AsyncTask<Void, Void, Void> {
        Dialog Mdialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Built on getActivity(), so this task needs the fragment to be attached when it
            // starts.
            Mdialog = new Dialog(getActivity(), R.style.CustomDialog);
            Mdialog.setContentView(R.layout.custom_progress_dialog);
            Mdialog.setCancelable(false);
            Mdialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Order matters: all media is loaded first, then sections are built from it, then
                // the moment sort runs over the result.
                AppUtil.fetchAllData(getActivity());
                AppUtil.fetchSection(getActivity());
                AppUtil.MomentsortImageList(activity);
                // IMAGE_LIST is rebuilt as a new list holding the same CustomMedia objects as
                // CUSTOM_MEDIA_ARRAY_LIST.
                Global.IMAGE_LIST.clear();
                for (CustomMedia media : Global.CUSTOM_MEDIA_ARRAY_LIST)
                    Global.IMAGE_LIST.add(media);

            } catch (Exception e) {
                // Errors are only printed. onPostExecute still runs, closes the dialog and redraws
                // whatever the lists hold.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            DialogDismiss.dismissWithCheck(Mdialog);
            if (momentAdapter != null)
                momentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Moves every CUSTOM_MEDIA_ARRAY_LIST entry whose taken time equals the section timestamp into
     * the private store, then removes the section.
     */
    private class AddToPrivateAlbum extends AsyncTask<Section, Void, String> {
        /**
         * The progress dialog is shown in onPreExecute and closed in onPostExecute.
         */
        Dialog dialog;
        /**
         * Opened in onPreExecute and closed in onPostExecute, so it stays open through the whole
         * background loop.
         */
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Section... sections) {
            try {

                // The loop runs from the end so that remove(i) shifts only indices already
                // visited. For example, removing index 3 of 5 leaves indices 0 to 2 where they
                // were.
                for (int i = Global.CUSTOM_MEDIA_ARRAY_LIST.size() - 1; i >= 0; i--) {

                    if (Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime().equals(sections[0].getTimestamp())) {

                        File fromFile = new File(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaPath());
                        // The copy goes in the same parent folder under a random 30-character
                        // name.
                        File toFile = new File(fromFile.getParent() + File.separator + new RandomStringGenerator(30).nextString());
                        if (AppUtil.copyFileToOther(fromFile.getAbsolutePath(), toFile.getAbsolutePath())) {
                            // The original is deleted only when the copy reported success and the
                            // copy exists. Otherwise the entry stays in the list.
                            if (toFile.exists()) {
                                // A file whose original cannot be deleted stays public, and its
                                // copy is dropped.
                                if (AppUtil.deleteFile(activity, Global.CUSTOM_MEDIA_ARRAY_LIST.get(i))) {
                                    // Records the moved item with its new path in the private
                                    // table and drops it from favorites before removing it from
                                    // the shared list.
                                    dbHelper.addToPrivate(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i), toFile.getAbsolutePath());
                                    dbHelper.removeFromFavorite(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaId());

                                    Global.CUSTOM_MEDIA_ARRAY_LIST.remove(i);
                                } else {
                                    toFile.delete();
                                }
                            }
                        }
                    }
                }

                // The section is removed even if some of its files could not be moved, so those
                // files stay in CUSTOM_MEDIA_ARRAY_LIST with no section.
                Global.SECTION_LIST.remove(sections[0]);
                return "success";
            } catch (Exception ex) {
                ex.printStackTrace();
                // A null result makes onPostExecute skip the refresh and the toast.
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogDismiss.dismissWithCheck(dialog);
            try {
                // The database is closed before the result is checked, so it is closed whether or
                // not the task succeeded.
                dbHelper.close();
                if (s != null) {
                    if (s.equals("success")) {
                        momentAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Added to private", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /////ask for delete whole moment album/////////
    private class DeleteMomentAlbum extends AsyncTask<Section, Void, String> {
        /**
         * Same lifecycle as in AddToPrivateAlbum: the dialog and DBHelper are made in onPreExecute
         * and released in onPostExecute.
         */
        Dialog dialog;
        DBHelper dbHelper;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dbHelper = new DBHelper(activity);
            dialog = new Dialog(activity, R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(Section... sections) {
            try {

                // Runs from the end for the same reason as the private move: remove(i) must not
                // shift entries not yet checked.
                for (int i = Global.CUSTOM_MEDIA_ARRAY_LIST.size() - 1; i >= 0; i--) {

                    if (Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaTakenTime().equals(sections[0].getTimestamp())) {

                        // An entry leaves the list and favorites only when its file was deleted. A
                        // failed delete keeps it.
                        if (AppUtil.deleteFile(activity, Global.CUSTOM_MEDIA_ARRAY_LIST.get(i))) {

                            dbHelper.removeFromFavorite(Global.CUSTOM_MEDIA_ARRAY_LIST.get(i).getMediaId());

                            Global.CUSTOM_MEDIA_ARRAY_LIST.remove(i);

                        }
                    }
                }

                // The section is dropped whether or not every file was deleted.
                Global.SECTION_LIST.remove(sections[0]);

                return "success";
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            DialogDismiss.dismissWithCheck(dialog);
            try {
                dbHelper.close();
                if (s != null) {
                    if (s.equals("success")) {
                        // The grid and the toast update only on the "success" result. An exception
                        // leaves the grid as it was.
                        momentAdapter.notifyDataSetChanged();
                        Toast.makeText(activity, "Delete successful", Toast.LENGTH_SHORT).show();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
