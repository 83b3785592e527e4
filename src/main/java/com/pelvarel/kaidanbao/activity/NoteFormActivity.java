/*
 * An abstract form that builds or edits one sales note, with subclasses supplying the family name,
 * progid and title. Lines come from the ware, colour and size pickers, are priced from the
 * customer's price type and discount, and are totalled by show(). show() also decides which
 * controls appear, based on open(): no saved note yet, or statetag "0". save() posts add<family>
 * or save<family>, then calls saved() or chains into change(). change() posts a state action,
 * updates statetag, broadcasts through tell() and finishes. The hooks opened, price0, header,
 * print, created, saved, loaded and shown let a subclass adjust each step.
 */
package com.pelvarel.kaidanbao.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvarel.kaidanbao.R;
import com.pelvarel.kaidanbao.base.BaseActivity;
import com.pelvarel.kaidanbao.base.Constants;
import com.pelvarel.kaidanbao.bean.Color;
import com.pelvarel.kaidanbao.bean.Size;
import com.pelvarel.kaidanbao.bean.WareCode;
import com.pelvarel.kaidanbao.bean.WareHouse;
import com.pelvarel.kaidanbao.bean.Wareouth;
import com.pelvarel.kaidanbao.bean.Wareoutm;
import com.pelvarel.kaidanbao.util.ArithUtils;
import com.pelvarel.kaidanbao.util.ToastUtils;
import com.pelvarel.kaidanbao.util.httpUtil.ActionTask;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The note screens' form: customer, shop, lines chosen with the pickers (ware 1, colour 2, size 3,
 * shop 4), totals; saved, submitted, revoked and deleted through the family's actions (add&lt;family&gt;,
 * &lt;family&gt;mlist, save, commit, revoke, del), each change told to the list. Started with a note
 * (opened()) it edits that note ("modi"), else it adds one, which stays open after a save.
 */
public abstract class NoteFormActivity extends BaseActivity {

    /** The family's name in actions and broadcasts, e.g. "wareouth". */
    abstract String family();

    /** The progid NoteCharge2Activity gets, and MinScanBluetoothActivity as TAG. */
    abstract int progid();

    /**
     * The text put in the title bar in onCreate.
     */
    abstract String title();

    /**
     * The column order load() reads from each row, and the index order line() expects: WAREID is
     * v[0] and PRICE is v[10]. Changing either one alone shifts every field.
     */
    private static final String[] KEYS = {"WAREID", "WARENO", "WARENAME", "COLORID", "COLORNAME", "SIZEID",
            "SIZENAME", "AMOUNT", "PRICE0", "DISCOUNT", "PRICE"};

    /** The note as the list knows it; null until an added note is saved. */
    Wareouth note;
    /**
     * Set once in onCreate from whether a note was passed. An added note stays non-modi after its
     * save, so its broadcasts keep the "add." prefix.
     */
    boolean modi;
    /**
     * -1 when the list passed no position; it is sent back in every tell().
     */
    int position;
    /**
     * pricetype "1" and discount "1" hold until a customer is chosen or a note loads. The discount
     * is a multiplier, so a list price of 100 stays 100. totalamt and totalcurr are rewritten by
     * each show().
     */
    String custid, custname, pricetype = "1", discount = "1", houseid, housename, totalamt, totalcurr;
    /**
     * The adapter wraps this very list, so adding, removing or editing lines needs only
     * notifyDataSetChanged.
     */
    final List<Wareoutm> lines = new ArrayList<>();
    private ArrayAdapter<Wareoutm> adapter;
    /**
     * The ware picked for the next line; it is cleared after each added line.
     */
    private WareCode ware;
    /** The wares of the lines added here, by id: a new customer reprices those lines. */
    private final Map<String, WareCode> wares = new HashMap<>();
    /**
     * The colour and size picked for the next line; they are cleared with the ware.
     */
    private Color color;
    private Size size;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_note_form);
        ((TextView) findViewById(R.id.tv_common_title_other)).setText(title());
        // Every listed view routes to onClick, which hands on to click() and handles its
        // JSONException there.
        for (int id : new int[]{R.id.img_common_back_other, R.id.tv_note_cust, R.id.tv_note_house, R.id.tv_note_ware,
                R.id.tv_note_color, R.id.tv_note_size, R.id.btn_note_addline, R.id.btn_note_save, R.id.btn_note_commit,
                R.id.btn_note_revoke, R.id.btn_note_delete, R.id.btn_note_charge, R.id.btn_note_complete, R.id.btn_note_print}) {
            findViewById(id).setOnClickListener(this);
        }
        ListView lv = (ListView) findViewById(R.id.lv_note_lines);
        // simple_list_item_1 shows each line through Wareoutm's toString.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // A non-null note switches the form to editing and triggers the load of its lines below.
        note = opened();
        modi = note != null;
        position = getIntent().getIntExtra("position", -1);
        // The shop starts as the account's shop; a loaded note or the shop picker replaces it.
        houseid = Constants.houseid;
        housename = Constants.housename;
        if (modi) {
            // Set before the load returns, so the first show() already names the customer.
            custname = note.getCustname();
            load(family() + "mlist", note.getNoteno());
        }
        // Runs before the load's reply, showing the header with no lines yet; the reply calls
        // show() again.
        show();
    }

    /** The note the list passed. */
    Wareouth opened() {
        // The list passes the note as the "wareouth" extra; without it the form adds a new note.
        return (Wareouth) getIntent().getSerializableExtra("wareouth");
    }

    /** The list price of a ware for this note. */
    String price0(WareCode ware) {
        // The ware's sale price for the customer's price type.
        return ware.getSale(pricetype);
    }

    /** The header fields of a save. */
    JSONObject header(JSONObject json) throws JSONException {
        // The base header carries only customer and shop; an override can add its own fields to
        // the same object.
        return json.put("custid", custid).put("houseid", houseid);
    }

    /** The print screen's note extras: the note under WAREOUTH, a return's under REFOUNDOUT. */
    Intent print(Intent intent) {
        // Progid 1303 sends the note as REFOUNDOUT; every other progid sends it as WAREOUTH.
        return intent.putExtra(progid() == 1303 ? "REFOUNDOUT" : "WAREOUTH", note);
    }

    /** Called once, when an added note is first saved. */
    void created() {
    }

    /** Called after a save without a submit. */
    void saved() {
        // show() runs again so the header line picks up the note number the first save created.
        ToastUtils.show("保存成功");
        show();
    }

    /** Called when a note's header has loaded, before the form shows it. */
    void loaded(JSONObject h) {
    }

    /** Called after the form has shown the note. */
    void shown() {
    }

    /** Tells the list of a change: "action.&lt;family&gt;add|modi.&lt;event&gt;" with the note, position, operant, totals. */
    void tell(String event) {
        // For example an edited note's commit sends "action.<family>modi.commit". The note must be
        // non-null, because its fields are read here.
        sendBroadcast(new Intent("action." + family() + (modi ? "modi." : "add.") + event).putExtra("wareouth", note)
                .putExtra("position", position).putExtra("operant", note.getOperant())
                .putExtra("totalamt", note.getTotalamt()).putExtra("totalcurr", note.getTotalcurr()));
    }

    /** Picks the customer from the account's customers in use. */
    void chooseCustomer() throws JSONException {
        // Fetches page 1 of up to 200 customers, with noused "0", and only the four columns the
        // picker reads.
        post("customerlist", new JSONObject().put("page", 1).put("rows", 200).put("noused", "0")
                .put("fieldlist", "a.custid,a.custname,a.pricetype,a.discount"), reply -> {
            final JSONArray rows = reply.getJSONArray("rows");
            String[] names = new String[rows.length()];
            for (int i = 0; i < names.length; i++) {
                names[i] = rows.getJSONObject(i).getString("CUSTNAME");
            }
            // The dialog index matches the row index, so which picks the same customer row.
            new AlertDialog.Builder(this).setTitle("选择客户").setItems(names, (d, which) -> {
                JSONObject c = rows.optJSONObject(which);
                custid = c.optString("CUSTID");
                custname = c.optString("CUSTNAME");
                pricetype = c.optString("PRICETYPE");
                discount = c.optString("DISCOUNT");
                // Only lines whose ware is in wares, that is lines added on this screen, are
                // repriced. Loaded lines keep their stored price and discount.
                for (Wareoutm l : lines) {
                    if (wares.containsKey(l.getWareid())) {
                        price(l);
                    }
                }
                show();
            }).show();
        });
    }

    /** Loads a note's lines and its customer and shop (action mlist of the note number). */
    void load(String action, String noteno) {
        // The catch is needed because JSONObject.put declares JSONException.
        try {
            post(action, new JSONObject().put("noteno", noteno), reply -> {
                // The reply carries the header under "note" and the lines under "rows".
                JSONObject h = reply.getJSONObject("note");
                custid = h.getString("CUSTID");
                custname = h.getString("CUSTNAME");
                pricetype = h.getString("PRICETYPE");
                discount = h.getString("DISCOUNT");
                houseid = h.getString("HOUSEID");
                housename = h.getString("HOUSENAME");
                JSONArray rows = reply.getJSONArray("rows");
                for (int i = 0; i < rows.length(); i++) {
                    // Builds one row's values in KEYS order, so line() can map them by index.
                    String[] v = new String[KEYS.length];
                    for (int k = 0; k < v.length; k++) {
                        v[k] = rows.getJSONObject(i).getString(KEYS[k]);
                    }
                    lines.add(line(v));
                }
                // The hook sees the header before show(), so values it sets are shown straight
                // away.
                loaded(h);
                show();
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static Wareoutm line(String[] v) {
        Wareoutm l = new Wareoutm();
        l.setWareid(v[0]);
        l.setWareno(v[1]);
        l.setWarename(v[2]);
        l.setColorid(v[3]);
        l.setColor(v[4]);
        l.setSizeid(v[5]);
        l.setSize(v[6]);
        l.setAmount(v[7]);
        l.setPrice0(v[8]);
        l.setDiscount(v[9]);
        l.setPrice(v[10]);
        return curr(l);
    }

    static Wareoutm curr(Wareoutm l) {
        // The line amount is price times quantity: price 80 and amount 3 give 240, passed through
        // ArithUtils.format(0, …).
        l.setCurr(ArithUtils.format(0, new BigDecimal(l.getPrice()).multiply(new BigDecimal(l.getAmount())).toPlainString()));
        return l;
    }

    private static String or(String text, String none) {
        // Returns the fallback for both null and "" text.
        return TextUtils.isEmpty(text) ? none : text;
    }

    private boolean open() {
        // A note not yet saved counts as open, so a new form can be edited.
        return note == null || "0".equals(note.getStatetag());
    }

    private void show() {
        boolean open = open();
        // Quantities are summed as ints and amounts through ArithUtils.add from "0": lines of 2×80
        // and 3×50 give totalamt 5 and totalcurr 310 before formatting.
        int amount = 0;
        String curr = "0";
        for (Wareoutm l : lines) {
            amount += Integer.parseInt(l.getAmount());
            curr = ArithUtils.add(curr, l.getCurr());
        }
        totalamt = String.valueOf(amount);
        totalcurr = ArithUtils.format(0, curr);
        adapter.notifyDataSetChanged();
        text(R.id.tv_note_no, note == null ? "新单据" : note.getNoteno() + "  " + note.getNotedate() + (open ? "  未提交" : "  已提交"));
        text(R.id.tv_note_cust, "客户：" + or(custname, "请选择"));
        text(R.id.tv_note_house, "店铺：" + or(housename, "请选择"));
        text(R.id.tv_note_ware, ware == null ? "商品" : ware.getWareno() + " " + ware.getWarename());
        text(R.id.tv_note_color, color == null ? "颜色" : color.getColorName());
        text(R.id.tv_note_size, size == null ? "尺码" : size.getSizeName());
        text(R.id.tv_note_totalamt, "数量：" + totalamt);
        text(R.id.tv_note_totalcurr, "金额：" + totalcurr);
        int[] ids = {R.id.ll_note_entry, R.id.btn_note_save, R.id.btn_note_commit, R.id.btn_note_delete, R.id.btn_note_revoke, R.id.btn_note_charge, R.id.btn_note_print};
        // Paired with ids by index. An open note shows the entry row, save and commit, plus delete
        // once it is saved. Revoke shows only when the note is submitted. Charge and print need a
        // saved note.
        boolean[] shown = {open, open, open, open && note != null, !open, note != null, note != null};
        for (int i = 0; i < ids.length; i++) {
            findViewById(ids[i]).setVisibility(shown[i] ? View.VISIBLE : View.GONE);
        }
        shown();
    }

    void text(int id, String text) {
        ((TextView) findViewById(id)).setText(text);
    }

    private void pick(Class<?> picker, int code) {
        // Codes above 1 are the colour and size pickers, which need a ware first. Each picker gets
        // the current ware's id, or "" when none is picked.
        if (code > 1 && ware == null) {
            ToastUtils.show("请先选择商品");
        } else {
            startActivityForResult(new Intent(this, picker).putExtra("wareid", ware == null ? "" : ware.getWareid()), code);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            click(v.getId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back, charge, print, revoke and complete are handled before the open() check. All the
     * editing controls below it do nothing on a submitted note.
     */
    private void click(int id) throws JSONException {
        if (id == R.id.img_common_back_other) {
            onBackPressed();
        } else if (id == R.id.btn_note_charge) {
            // Request 14 comes back in onActivityResult, which shows the returned charge.
            startActivityForResult(new Intent(this, NoteCharge2Activity.class).putExtra("noteno", note.getNoteno())
                    .putExtra("statetag", note.getStatetag()).putExtra("progid", progid()), 14);
        } else if (id == R.id.btn_note_print) {
            startActivity(print(new Intent(this, MinScanBluetoothActivity.class).putExtra("TAG", progid()).putExtra("HOUSEID", houseid)));
        } else if (id == R.id.btn_note_revoke) {
            // Revoke sets statetag back to "0" and complete sets it to "1", each on the server's
            // success.
            change("revoke", "0", "revoke");
        } else if (id == R.id.btn_note_complete) {
            change("complete", "1", "complete");
        } else if (!open()) {
            return;
        } else if (id == R.id.tv_note_cust) {
            chooseCustomer();
        } else if (id == R.id.tv_note_house) {
            startActivityForResult(new Intent(this, HouseHelpActivity.class), 4);
        } else if (id == R.id.tv_note_ware) {
            pick(WarecodeHelpActivity.class, 1);
        } else if (id == R.id.tv_note_color) {
            pick(ColorHelpActivity.class, 2);
        } else if (id == R.id.tv_note_size) {
            pick(SizeHelpActivity.class, 3);
        } else if (id == R.id.btn_note_addline) {
            addLine();
        } else if (id == R.id.btn_note_save) {
            save(false);
        } else if (id == R.id.btn_note_commit) {
            save(true);
        } else if (id == R.id.btn_note_delete) {
            // Delete leaves statetag "0"; for an added note, change() then skips the broadcast.
            change("del", "0", "delete");
        }
    }

    private void addLine() {
        EditText et = (EditText) findViewById(R.id.et_note_amount);
        String amount = et.getText().toString().trim();
        // All three picks and a positive whole amount are required before a line is added.
        if (ware == null || color == null || size == null) {
            ToastUtils.show("请选择商品、颜色和尺码");
        } else if (amount.isEmpty() || Integer.parseInt(amount) <= 0) {
            ToastUtils.show("请输入数量");
        } else {
            // Registering the ware lets price() use its list price now and again when the customer
            // changes.
            wares.put(ware.getWareid(), ware);
            // The price0 and price values of "0" are placeholders that price() replaces; the
            // discount is the current customer's.
            lines.add(price(line(new String[]{ware.getWareid(), ware.getWareno(), ware.getWarename(), color.getColorId(),
                    color.getColorName(), size.getSizeId(), size.getSizeName(), amount, "0", discount, "0"})));
            // Clearing the picks makes the next line start again from the ware picker.
            ware = null;
            color = null;
            size = null;
            et.setText("");
            show();
        }
    }

    /**
     * Prices a line for the note's customer: at the customer's discount, from its ware's list price
     * when the line was added here, else from the list price it was loaded with.
     */
    Wareoutm price(Wareoutm l) {
        if (wares.containsKey(l.getWareid())) {
            // A ware with no price for this price type is priced from "0".
            l.setPrice0(or(price0(wares.get(l.getWareid())), "0"));
        }
        l.setDiscount(discount);
        // price = price0 × discount: 120 at 0.8 gives 96 before ArithUtils.format(0, …). The line
        // amount is then recomputed.
        l.setPrice(ArithUtils.format(0, new BigDecimal(l.getPrice0()).multiply(new BigDecimal(discount)).toPlainString()));
        return curr(l);
    }

    /** Creates or saves the note with its lines; commit then submits it. */
    private void save(final boolean commit) throws JSONException {
        // Every line is sent with its ids, amount and three price fields.
        JSONArray list = new JSONArray();
        for (Wareoutm l : lines) {
            list.put(new JSONObject().put("wareid", l.getWareid()).put("colorid", l.getColorid()).put("sizeid", l.getSizeid())
                    .put("amount", l.getAmount()).put("price0", l.getPrice0()).put("discount", l.getDiscount())
                    .put("price", l.getPrice()));
        }
        // A note that is not yet saved sends noteno "".
        JSONObject json = header(new JSONObject().put("noteno", note == null ? "" : note.getNoteno()).put("linelist", list));
        // The first save posts add<family>; later saves post save<family>.
        post((note == null ? "add" : "save") + family(), json, reply -> {
            if (note == null) {
                // Built from the reply's msg, noteno and notedate, with statetag "0". Because note
                // is now non-null, later saves take the save branch.
                note = new Wareouth(reply.getString("msg"), reply.getString("noteno"), Constants.accid,
                        reply.getString("notedate"), houseid, Constants.epname, "0", "", totalamt, totalcurr, housename);
                created();
            }
            // The form's current header and totals are copied into the note so that tell()
            // broadcasts them.
            note.setHouseid(houseid);
            note.setHousename(housename);
            note.setCustid(custid);
            note.setCustname(custname);
            note.setTotalamt(totalamt);
            note.setTotalcurr(totalcurr);
            if (commit) {
                // A commit first saves, then runs the commit action, which tells the list and
                // closes the form.
                change("commit", "1", "commit");
            } else {
                saved();
            }
        });
    }

    /** Runs the family's state action (commit, revoke, del, complete) on the note, tells the list and closes. */
    private void change(String action, final String statetag, final String event) throws JSONException {
        // Needs a saved note, because its number is the only field sent.
        post(action + family(), new JSONObject().put("noteno", note.getNoteno()), reply -> {
            // Updated only on a successful reply, so tell() reports the new state.
            note.setStatetag(statetag);
            // An added note that is deleted is not broadcast; edited notes report every event.
            if (modi || !event.equals("delete")) {
                tell(event);
            }
            // Every state action closes the form after its reply.
            finish();
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Lines of a submitted note cannot be changed.
        if (!open()) {
            return;
        }
        final Wareoutm l = lines.get(position);
        final EditText et = new EditText(this);
        et.setInputType(InputType.TYPE_CLASS_NUMBER);
        et.setText(l.getAmount());
        new AlertDialog.Builder(this).setTitle(l.toString()).setView(et)
                .setPositiveButton("确定", (d, w) -> {
                    String amount = et.getText().toString().trim();
                    // An empty or non-positive entry leaves the amount as it was; show() still
                    // refreshes.
                    if (!amount.isEmpty() && Integer.parseInt(amount) > 0) {
                        l.setAmount(amount);
                        curr(l);
                    }
                    show();
                })
                .setNeutralButton("删除", (d, w) -> {
                    // Removes by object, so the clicked line goes even after earlier removals
                    // shifted positions.
                    lines.remove(l);
                    show();
                })
                .setNegativeButton("取消", null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Dispatches on the result code: the pickers answer 1 to 4 and the charge screen answers
        // 14.
        if (resultCode == 1) {
            // A new ware clears the colour and size and opens the colour picker at once.
            ware = (WareCode) data.getSerializableExtra("warecode");
            color = null;
            size = null;
            pick(ColorHelpActivity.class, 2);
        } else if (resultCode == 2) {
            color = (Color) data.getSerializableExtra("color");
            // Once a colour is picked, the size picker opens only if no size is chosen yet.
            if (size == null) {
                pick(SizeHelpActivity.class, 3);
            }
        } else if (resultCode == 3) {
            size = (Size) data.getSerializableExtra("size");
        } else if (resultCode == 4) {
            WareHouse house = (WareHouse) data.getSerializableExtra("store");
            houseid = house.getHouseid();
            housename = house.getHousename();
        } else if (resultCode == 14) {
            text(R.id.tv_note_charge, "费用：" + data.getStringExtra("chargeMoney"));
        }
        // Runs for every result, including codes not handled above.
        show();
    }

    /** Leaving tells the list of the note as it now stands (an added note only once saved). */
    @Override
    public void onBackPressed() {
        // An added note that was never saved has nothing to tell the list.
        if (note != null) {
            tell("back");
        }
        super.onBackPressed();
    }

    /** Posts the action off the main thread; a refusal shows its msg, else done gets the reply. */
    void post(String action, JSONObject json, ActionTask.Done done) {
        new ActionTask(this, action, json, false, done).execute();
    }
}
