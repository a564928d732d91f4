/*
 * Lists rooms in a RecyclerView; each card shows the room name and eight relay buttons whose
 * labels come from the server. Every bind of a row starts a GetRoomStatusTask for that room id.
 * The task shows a progress dialog, fetches the status through RoomsProvider off the main thread,
 * and writes the result into statusData and the row's buttons. Taps on the title and on the status
 * button go to the OnItemClickListener with the bound position, and the status button also clears
 * statusData and starts a fresh fetch. statusData is shared by the adapter and all its tasks, and
 * each finished task replaces it with its own list.
 */
package com.galletra.onecontrol.Adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galletra.onecontrol.DataProvider.RoomsProvider;
import com.galletra.onecontrol.Interfaces.OnItemClickListener;
import com.galletra.onecontrol.Model.RoomStatusModel;
import com.galletra.onecontrol.Model.RoomsModel;
import com.galletra.onecontrol.R;
import com.galletra.onecontrol.Utils.TransparentProgressDialog;
import com.galletra.onecontrol.Utils.Utils;

import java.util.List;

public class RoomsAdapter extends RecyclerView.Adapter<RoomsAdapter.RoomsViewHolder> {

    private Context mContext;
    List<RoomsModel> data;
    List<RoomStatusModel> statusData;
    private OnItemClickListener mListener;
    TransparentProgressDialog pd;
    int mainPosition;
    RoomsViewHolder viewHolder;

    public RoomsAdapter(List<RoomsModel> data,  List<RoomStatusModel>statusData,Context mContext, OnItemClickListener listener) {

        this.mContext = mContext;
        this.data = data;
        this.statusData = statusData;
        mListener = listener;
    }

    public class RoomsViewHolder extends RecyclerView.ViewHolder{

        public LinearLayout layout4;
        public Button btnStatus;
        public Button btn1,btn2,btn3,btn4,btn5,btn6,btn7,btn8;

        public TextView tvTitle;

        public RoomsViewHolder(View itemView) {
            super(itemView);

            layout4 = (LinearLayout) itemView.findViewById(R.id.layout4);
            btn1 = (Button)itemView.findViewById(R.id.btn1);
            btn2 = (Button)itemView.findViewById(R.id.btn2);
            btn3 = (Button)itemView.findViewById(R.id.btn3);
            btn4 = (Button)itemView.findViewById(R.id.btn4);
            btn5 = (Button)itemView.findViewById(R.id.btn5);
            btn6 = (Button)itemView.findViewById(R.id.btn6);
            btn7 = (Button)itemView.findViewById(R.id.btn7);
            btn8 = (Button)itemView.findViewById(R.id.btn8);

            btnStatus = (Button)itemView.findViewById(R.id.btnStatus);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
        }

    }

    @Override
    public RoomsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.rooms_adapter, parent, false);
        // viewHolder keeps only the most recently created holder.
        viewHolder = new RoomsViewHolder(itemView);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final RoomsViewHolder holder, final int position) {
        // Overwritten on every bind, so it holds the last bound position, not the position of any
        // particular row.
        mainPosition = position;
        RoomsModel model = data.get(position);

        holder.tvTitle.setText(model.getRoomName());

        // getNumOfRelays is text, and a non-numeric value throws here. Rooms with exactly 8 relays
        // show layout4 (relays 7 and 8); every other count hides it.
        if (Integer.parseInt(model.getNumOfRelays()) == 8) {
            holder.layout4.setVisibility(View.VISIBLE);
        }else{
            holder.layout4.setVisibility(View.GONE);
        }

        // Because this runs on every bind, scrolling a row back into view fetches its status again
        // and shows another dialog. Without a network, the message dialog appears once for each
        // bound row.
        if (Utils.isNetworkAvailable(mContext)) {
            // The task paints this holder from this room's result. Each call also shows a progress
            // dialog.
            new GetRoomStatusTask(holder).execute(model.getRoomId());
        }else{
            Utils.showMessageDialog("No Internet.",mContext);
        }

        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the value captured at bind time and is not refreshed if rows move
                // without a rebind.
                mListener.onItemClick(holder.tvTitle, position);
            }
        });

        holder.btnStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mListener.onItemClick(holder.btnStatus, position);
                // Empties whichever list statusData holds at this moment: the list passed to the
                // constructor or the result of the last finished task.
                statusData.clear();

                if (Utils.isNetworkAvailable(mContext)) {
                    new GetRoomStatusTask(holder).execute(model.getRoomId());

                    if (statusData.size() != 0) {
                        for (int i = 0; i < statusData.size(); i++) {

                            Log.v("Adapter","data 1: "+statusData.get(i).getType1());
                            Log.v("Adapter","data 2: "+statusData.get(i).getType2());
                            Log.v("Adapter","data 3: "+statusData.get(i).getType3());
                            Log.v("Adapter","data 4: "+statusData.get(i).getType4());
                            Log.v("Adapter","data 5: "+statusData.get(i).getType5());
                            Log.v("Adapter","data 6: "+statusData.get(i).getType6());
                            Log.v("Adapter","data 7: "+statusData.get(i).getType7());
                            Log.v("Adapter","data 8: "+statusData.get(i).getType8());

                            holder.btn1.setText(statusData.get(i).getType1());
                            holder.btn2.setText(statusData.get(i).getType2());
                            holder.btn3.setText(statusData.get(i).getType3());
                            holder.btn4.setText(statusData.get(i).getType4());
                            holder.btn5.setText(statusData.get(i).getType5());
                            holder.btn6.setText(statusData.get(i).getType6());
                            holder.btn7.setText(statusData.get(i).getType7());
                            holder.btn8.setText(statusData.get(i).getType8());
                        }
                    }
                }else{
                    Utils.showMessageDialog("No Internet.",mContext);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Fetches one room's status; params[0] is the room id. Each task has its own pd and result, so
     * with overlapping tasks each onPostExecute dismisses the dialog its own onPreExecute showed and
     * paints its own row.
     */
    private class GetRoomStatusTask extends AsyncTask<String, Void, String> {
        TransparentProgressDialog pd;
        RoomsViewHolder holder;
        List<RoomStatusModel> roomStatus;

        GetRoomStatusTask(RoomsViewHolder holder) {
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pd = new TransparentProgressDialog(mContext,R.drawable.progress);
            pd.show();
        }
        @Override
        protected String doInBackground(String... params) {
            // A new provider is built for each task, on the adapter's context.
            RoomsProvider provider = new RoomsProvider(mContext);
            // onPostExecute allows for null here.
            roomStatus = provider.getRoomStatusFromServer(params[0]);

            return null;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            pd.dismiss();

            // Replaces the adapter-wide list with this task's result, so the status button's next
            // clear empties this list.
            statusData = roomStatus;
            if (statusData != null && statusData.size() != 0) {
                // Each entry overwrites all eight labels, so with several entries the last one
                // wins. For example, two entries leave the buttons showing the second entry's type
                // values.
                for (int i = 0; i < statusData.size(); i++) {
                    Log.v("data", "data --> " + statusData.get(i).getReceiverId());
                    holder.btn1.setText(statusData.get(i).getType1());
                    holder.btn2.setText(statusData.get(i).getType2());
                    holder.btn3.setText(statusData.get(i).getType3());
                    holder.btn4.setText(statusData.get(i).getType4());
                    holder.btn5.setText(statusData.get(i).getType5());
                    holder.btn6.setText(statusData.get(i).getType6());
                    holder.btn7.setText(statusData.get(i).getType7());
                    holder.btn8.setText(statusData.get(i).getType8());
                }
            }
        }
    }
}
