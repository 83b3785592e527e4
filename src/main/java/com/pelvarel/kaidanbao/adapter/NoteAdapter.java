/*
 * Base adapter for note-header lists: it keeps the notes in the list it was given, puts new ones
 * at the top and draws each as an item_note row through the nested NoteHolder. A separate set
 * remembers notes revoked in this session, so their rows stay grey and marked 已撤销 until they are
 * replaced, removed or cleared. Subclasses change only the shown name (name) and the completed
 * mark (over). The two totals methods sum the amount and money strings of every loaded note.
 */
package com.pelvarel.kaidanbao.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.util.ArithUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Note headers of a list screen (R.layout.item_note rows), newest first, with their totals; a
 * revoked note of the maker's stays greyed. Works on the very list it is given (a new one for null).
 */
public class NoteAdapter<T extends Wareouth> extends BaseAdapter {

    private Context context;
    private List<T> list;
    /**
     * Membership is decided by the note's equals and hashCode, as in any HashSet; entries leave it
     * only through updateItem, deleteItem or clear.
     */
    private Set<T> revoked = new HashSet<T>();

    NoteAdapter(Context context, List<T> list) {
        this.context = context;
        // A null list becomes an empty one, so getCount and addItem work before any data arrives.
        this.list = list == null ? new ArrayList<T>() : list;
    }

    public void clear() {
        list.clear();
        revoked.clear();
        notifyDataSetChanged();
    }

    /**
     * The revoked set is kept, so a note present in both lists stays greyed; unlike the
     * constructor, a null list is not replaced here.
     */
    public void onDataChange(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int addItem(T note) {
        // Index 0 keeps the newest note as the first row; the returned count is the new size, e.g.
        // 4 after adding to 3 notes.
        list.add(0, note);
        notifyDataSetChanged();
        return list.size();
    }

    public int updateItem(int position, T note) {
        // list.set returns the note it replaced, and that note is dropped from the revoked set so
        // the new object starts ungreyed.
        revoked.remove(list.set(position, note));
        notifyDataSetChanged();
        return list.size();
    }

    public int deleteItem(int position) {
        // The removed note leaves the revoked set too; every later row moves up one position.
        revoked.remove(list.remove(position));
        notifyDataSetChanged();
        return list.size();
    }

    /** The maker's own note, revoked: it stays listed, open again and greyed. */
    public void revokeNote(int position) {
        // Changes the listed object in place: statetag "0" would select the open colour, but
        // membership in the revoked set makes show use grey instead.
        T note = list.get(position);
        note.setStatetag("0");
        revoked.add(note);
        notifyDataSetChanged();
    }

    public int getTotalAmount() {
        int sum = 0;
        for (T w : list) {
            // A null or empty totalamt counts as 0, and a non-integer string throws
            // NumberFormatException; e.g. "12", "" and "3" give 15.
            sum += TextUtils.isEmpty(w.getTotalamt()) ? 0 : Integer.parseInt(w.getTotalamt());
        }
        return sum;
    }

    public double getTotalMoney() {
        double sum = 0;
        for (T w : list) {
            // Same rule with doubles; ArithUtils.format runs once on the raw sum, e.g. on 12.75
            // for "10.5", "" and "2.25".
            sum += TextUtils.isEmpty(w.getTotalcurr()) ? 0 : Double.parseDouble(w.getTotalcurr());
        }
        return ArithUtils.format(sum);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as id, so ids shift whenever addItem inserts at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Either reuses the holder stored on a recycled row or inflates a new row.
        NoteHolder holder = NoteHolder.get(context, convertView, parent);
        T w = list.get(position);
        holder.show(w.getNoteno(), w.getNotedate(), name(w), w.getTotalamt(), w.getTotalcurr(), w.getOperant(),
                w.getStatetag(), revoked.contains(w), over(w));
        return holder.view;
    }

    /** The row's name: the customer, else the shop. */
    String name(T note) {
        // A null or empty customer name falls back to the shop name.
        return TextUtils.isEmpty(note.getCustname()) ? note.getHousename() : note.getCustname();
    }

    /** Whether the row is marked completed. */
    boolean over(T note) {
        // The default never marks a row completed; subclasses override this.
        return false;
    }

    /** Row of R.layout.item_note. */
    static class NoteHolder {
        View view;
        TextView tvNoteno, tvMark, tvDate, tvName, tvAmount, tvMoney, tvOperant;

        static NoteHolder get(Context context, View convertView, ViewGroup parent) {
            // A recycled view carries its holder in its tag, set below, so the seven views are
            // looked up once per inflated row.
            if (convertView != null) {
                return (NoteHolder) convertView.getTag();
            }
            NoteHolder holder = new NoteHolder();
            holder.view = LayoutInflater.from(context).inflate(R.layout.item_note, parent, false);
            holder.tvNoteno = (TextView) holder.view.findViewById(R.id.tv_note_noteno);
            holder.tvMark = (TextView) holder.view.findViewById(R.id.tv_note_mark);
            holder.tvDate = (TextView) holder.view.findViewById(R.id.tv_note_date);
            holder.tvName = (TextView) holder.view.findViewById(R.id.tv_note_name);
            holder.tvAmount = (TextView) holder.view.findViewById(R.id.tv_note_amount);
            holder.tvMoney = (TextView) holder.view.findViewById(R.id.tv_note_money);
            holder.tvOperant = (TextView) holder.view.findViewById(R.id.tv_note_operant);
            holder.view.setTag(holder);
            return holder;
        }

        /** The number is green when submitted, yellow when open (TextColorUtil's legend), grey when revoked. */
        void show(String noteno, String notedate, String name, String totalamt, String totalcurr,
                String operant, String statetag, boolean revoked, boolean over) {
            // Revoked wins over statetag; only "1" counts as submitted, and any other value, null
            // included, gets note_color.
            int color = revoked ? android.R.color.darker_gray
                    : "1".equals(statetag) ? R.color.note_commit : R.color.note_color;
            tvNoteno.setText(noteno);
            tvNoteno.setTextColor(ContextCompat.getColor(view.getContext(), color));
            // The revoked mark also takes precedence over the completed mark.
            tvMark.setText(revoked ? "已撤销" : over ? "已完成" : "");
            tvDate.setText(notedate);
            tvName.setText(name);
            tvAmount.setText("数量：" + totalamt);
            tvMoney.setText("金额：" + totalcurr);
            // A null or empty operant hides the whole label, not just the name.
            tvOperant.setText(TextUtils.isEmpty(operant) ? "" : "制单人：" + operant);
        }
    }
}
