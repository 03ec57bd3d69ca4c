/*
 * Shows the shared media list in a four-column vertical staggered grid. onCreateView inflates the
 * layout and starts FetchTimeLineData, which shows a non-cancelable progress dialog, refreshes the
 * shared data through AppUtil off the main thread, and copies Global.CUSTOM_MEDIA_ARRAY_LIST into
 * Global.IMAGE_LIST. Its onPostExecute dismisses the dialog and attaches a fresh MomentAdapterNew.
 * onResume only asks an existing adapter to redraw.
 */
package com.draronor.arabmenphotosuit.vq1.Fragments;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.draronor.arabmenphotosuit.vq1.Adapters.MomentAdapterNew;
import com.draronor.arabmenphotosuit.vq1.Models.CustomMedia;
import com.draronor.arabmenphotosuit.vq1.R;
import com.draronor.arabmenphotosuit.vq1.Utilities.AppUtil;
import com.draronor.arabmenphotosuit.vq1.Utilities.DialogDismiss;
import com.draronor.arabmenphotosuit.vq1.Utilities.Global;

public class DefaultMomentFragment extends Fragment {


    private RecyclerView rvMTimeLine;
    private MomentAdapterNew MtimeLineAdapterNew;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.layout_fragment_moment, container, false);
        rvMTimeLine = view.findViewById(R.id.rvMTimeLine);

        // Setting Layout Manager
        rvMTimeLine.setLayoutManager(new StaggeredGridLayoutManager(4, StaggeredGridLayoutManager.VERTICAL));

        // The adapter is attached in onPostExecute, once the fetch has rebuilt the shared lists it
        // reads, so no layout reads them while the fetch changes them.
        new FetchTimeLineData().execute();
        return view;
    }


    private void loadData() {
        Log.i("Gallery", "TimeLineFragment Loading");

        // Every completed fetch builds and attaches a new adapter, so the grid shows what the
        // shared lists hold at that moment.
        MtimeLineAdapterNew = new MomentAdapterNew(getActivity());
        rvMTimeLine.setAdapter(MtimeLineAdapterNew);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until the first fetch finishes, so a resume before then does
        // nothing. An empty image list also skips the redraw.
        if (MtimeLineAdapterNew != null) {
            if (Global.IMAGE_LIST.size() > 0) {
                MtimeLineAdapterNew.notifyDataSetChanged();
            }
        }
    }

    // Fetch Media Data
    private class FetchTimeLineData extends AsyncTask<Void, Void, Void> {
        Dialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new Dialog(getActivity(), R.style.CustomDialog);
            dialog.setContentView(R.layout.custom_progress_dialog);
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {


            try {
                AppUtil.fetchAllData(getActivity());
                AppUtil.fetchSection(getActivity());
                // Clearing first and then adding in order leaves IMAGE_LIST as a copy of
                // CUSTOM_MEDIA_ARRAY_LIST in the same order. A second run does not leave doubled
                // entries.
                Global.IMAGE_LIST.clear();
                for (CustomMedia media : Global.CUSTOM_MEDIA_ARRAY_LIST) {
                    Global.IMAGE_LIST.add(media);
                }
            } catch (Exception e) {
                // A failure is only printed. The task still completes, so onPostExecute still
                // dismisses the dialog and attaches an adapter over whatever the lists hold.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DialogDismiss.dismissWithCheck(dialog);
            loadData();
            if (MtimeLineAdapterNew != null)
                MtimeLineAdapterNew.notifyDataSetChanged();

        }
    }
}
