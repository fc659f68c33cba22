/*
 * Lists the category names kept under the preference key CatArray and works in one of two modes
 * chosen by isFromCategory. In the category screen mode each row shows a delete icon, and a
 * confirmed delete removes the entry and writes the shortened list back to CatArray. In the other
 * mode the delete icon is hidden and a tap selects or clears one row. The chosen position is kept
 * under the key "index", and the listener receives the chosen text. The list is read from
 * preferences only once, in the constructor.
 */
package com.app.e_wallet.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.e_wallet.R;
import com.app.e_wallet.customcontrol.UserTextView;
import com.app.e_wallet.utility.Pref;

import java.util.ArrayList;

/**
 * ProfessionListAdapter is used for displaying list of category.
 **/
public class ProfessionListAdapter extends RecyclerView.Adapter<ProfessionListAdapter.MyViewHolder> {
    /**
     * Receives the chosen category text, or "" when the choice is cleared; it is called only in
     * selection mode.
     */
    final private ListItemClickListener mOnClickListener;
    /**
     * Each entry is a String taken from CatArray; the raw type is why the entries are read back
     * through toString().
     */
    private ArrayList professionDatasets = new ArrayList<>();
    private Context context;
    /**
     * True gives the delete mode; false gives the single selection mode.
     */
    private Boolean isFromCategory = false;


    /**
     * This adapter is use to fetching data.
     *
     * @param context        Activity context
     * @param isFromCategory boolean variable is use to detect from select category or from dialog
     * @param listener       listener
     */
    public ProfessionListAdapter(Context context, Boolean isFromCategory, ListItemClickListener listener) {
        this.context = context;
        this.isFromCategory = isFromCategory;
        // The stored value has the form that ArrayList.toString writes. For example "[Bank, Gym]"
        // loses its brackets, becomes "Bank, Gym" and is split into Bank and Gym.
        professionDatasets = stringToWords(Pref.getValue(context, "CatArray", "").replace("[", "").replace("]", ""));
        mOnClickListener = listener;
    }

    /**
     * Splits on every comma and trims each piece, so a name that contains a comma comes back as
     * two entries. An empty string gives a list with one "" entry, because split always returns at
     * least one element.
     */
    private ArrayList<String> stringToWords(String s) {
        String[] array = s.split(",");
        ArrayList<String> r = new ArrayList<>();
        for (int i = 0; i < array.length; i++) {
            r.add(array[i].trim());
        }
        return r;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The raw_filter layout must hold a UserTextView with id text1, plus ivDel and vDiv, since
        // the holder looks up all three.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.raw_filter, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        holder.text1.setText(professionDatasets.get(position).toString().trim());

        // The first entry is never shown. Its text, divider and delete icon are all hidden, and
        // shown again when the row is bound to another entry.
        if (position == 0) {
            holder.text1.setVisibility(View.GONE);
            holder.vDiv.setVisibility(View.GONE);
            holder.ivDel.setVisibility(View.GONE);
        } else {
            holder.text1.setVisibility(View.VISIBLE);
            holder.vDiv.setVisibility(View.VISIBLE);
            holder.ivDel.setVisibility(View.VISIBLE);
        }

        // The delete listener is attached on every bind, even where the icon is later hidden. The
        // position it removes is the one captured at bind time.
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.app_name));
                builder.setMessage("Are you want to delete this category?");

                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After the entry is removed the list is written back with toString,
                        // giving the "[a, b]" form that the constructor parses. The remaining rows
                        // are rebound, so their captured positions move up by one.
                        professionDatasets.remove(position);
                        notifyItemRemoved(position);
                        notifyDataSetChanged();
                        Pref.setValue(context, "CatArray", professionDatasets.toString());
                    }
                });

                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                AlertDialog alert = builder.create();
                alert.show();

            }
        });

        // Selection mode: the delete icon is hidden. The row whose position equals the stored
        // "index" is drawn in the accent colour and every other row in black. With the default -1,
        // no row matches.
        if (!isFromCategory) {
            holder.ivDel.setVisibility(View.GONE);
            if (Pref.getValue(context, "index", -1) != position) {
                holder.text1.setTextColor(context.getResources().getColor(android.R.color.black));
            } else if (Pref.getValue(context, "index", -1) == position) {
                holder.text1.setTextColor(context.getResources().getColor(R.color.colorAccent));
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the chosen row clears the choice and reports "". Tapping any other
                    // row stores its position, rebinds the rows so that the one chosen before turns
                    // black again, and reports its text.
                    if (Pref.getValue(context, "index", -1) == position) {
                        holder.text1.setTextColor(context.getResources().getColor(android.R.color.black));
                        Pref.setValue(context, "index", -1);
                        mOnClickListener.onCategorySelectClick("");
                    } else {
                        holder.text1.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        Pref.setValue(context, "index", position);
                        notifyDataSetChanged();
                        mOnClickListener.onCategorySelectClick(professionDatasets.get(position).toString());
                    }
                }
            });
        }


    }

    @Override
    public int getItemCount() {
        // The count includes the hidden first entry.
        return professionDatasets.size();
    }

    public interface ListItemClickListener {
        void onCategorySelectClick(String clickedItem);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        UserTextView text1 = itemView.findViewById(android.R.id.text1);
        ImageView ivDel = itemView.findViewById(R.id.ivDel);
        View vDiv = itemView.findViewById(R.id.vDiv);

        MyViewHolder(View itemView) {
            super(itemView);
        }
    }

}
