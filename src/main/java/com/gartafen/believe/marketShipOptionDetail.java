/*
 * Runs the screen where the user fills in the details needed for one shipping type, then builds
 * the order-creation link and opens the confirmation screen. The intent's JSON gives one
 * descriptor per field for the chosen type. makeShipTable turns these into list rows and prefills
 * shippingFillReplay from SharedPreferences, one entry per field in field order. Row taps reach
 * onButtonClickListner, which records the row in row_NowPicking and opens one of five overlays:
 * date, time, date-time, option list, or a two-level locker table loaded once over HTTP and
 * cached. Each picker writes its result into shippingFillReplay at that row and refreshes the
 * adapter under the nowRefleshOnly guard. completeFill reads every row's input, saves it, checks
 * required fields and starts marketShopConfirm.
 */
package com.gartafen.believe;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AsyncResponse, whose processFinish only dismisses the progress dialog, and the
 * adapter's button listener, through which every row tap and text change reaches
 * onButtonClickListner.
 */
public class marketShipOptionDetail extends AppCompatActivity implements  AsyncResponse,
        marketShipOptionDetailAdapter.customButtonListener{
    TextView subTotalPrice, subTotalCurr,topic, textCartItemCount;
    Toolbar toolbar;

    public static final String EXTRA_MESSAGE = "com.newthinktank.myfristapp.message";
    public static final String EXTRA_itemID = "com.newthinktank.myfristapp.message";
    marketShipOptionDetailAdapter adapter;
    marketShipPickerTableAdapter adapterPickerTable,adapterPickerTable2;
    searchOptionAdapter adapterSearch;
    /**
     * comeInArray is the raw JSON string from the intent, selectedShippingType is the key that
     * selects this type's field list inside it, and paymentRequest is passed unchanged to the
     * confirmation screen.
     */
    String comeInArray, unm, pass, selectedShippingType, paymentRequest;
    String removingItem = "No";
    ArrayList<News> filteredNewsList = new ArrayList<>();
    ListView list, seachOptionlist1, seachOptionlist2;
    private BottomNavigationView bottomNavigationView;
    int joinCount = 0, mCartItemCount = 0;
    RelativeLayout searchOptionView;
    ArrayList<News> newsList;
    ProgressDialog dialog;
    private static final String TAG = "cartList";
    MenuItem searchItem;
    SearchView user_search;
    String shopName;
    /**
     * row_NowPicking holds the list row whose picker is open; every picker listener writes its
     * result at this index, so it must be set before an overlay is shown.
     */
    int pageNum = 1, row_NowPicking, section_NowPicking;
    /**
     * Holds one value per shipping field, index-aligned with jsonShippingOption once makeShipTable
     * has run. It is static and public, so it is shared by every instance of this screen; onCreate
     * replaces it with an empty array before filling it again.
     */
    public static JSONArray shippingFillReplay;
    /**
     * jArrayOrg is the whole parsed intent payload; jsonShippingOption is the array of field
     * descriptors for the selected type, each with inforName, inforMust, shippInfoType and, for
     * pickers, shippInfoTypePick.
     */
    JSONArray jArray, jArrayOrg, jsonShippingOption;
    /**
     * True only between a picker writing a value and the next pass of the main looper, so taps
     * reported while the adapter re-binds rows are ignored by onButtonClickListner.
     */
    Boolean nowRefleshOnly = false;
    static JSONArray jsonTradeResultAllKeys;
    JSONObject jsonTradeResult,jsonTradeWholeList;
    /**
     * Coupon and promotion code from the intent, forwarded URI-encoded in the order link that
     * completeFill builds.
     */
    String comeInCoupon = "", comeInPromotionCode = "";
    ListView mcPicker, mcTableView1, mcTableView2;
    ArrayList<News> newsListPicker, newsListPicker_table_1, newsListPicker_table_2;
    ConstraintLayout pickerParent, mcTableParent, datePickerParent, timePickerParent,datetimePickerParent;
    DatePicker datePicker,datetime_datePicker;
    TimePicker timePicker,datetime_timePicker;


    /**
     * Cache of the whole locker response (arrayArea plus arrayDetail); once it is non-empty, later
     * SFLOCKER taps reuse it instead of fetching again.
     */
    JSONObject pickerArraySFLocker;
    /**
     * pickerArrayPicker1 is the list of area names; pickerArrayPicker2 is the locker list for the
     * area currently chosen in the first table.
     */
    JSONArray pickerArrayPicker1, pickerArrayPicker2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Cleared on every create so a fresh screen never starts out ignoring taps.
        nowRefleshOnly =false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shipping_select2);
        // All collections are reset before parsing, so if the payload cannot be parsed
        // jsonShippingOption stays empty and the list is built with zero rows.
        this.jsonShippingOption = new JSONArray();
        this.shippingFillReplay = new JSONArray();
        this.pickerArraySFLocker = new JSONObject();
        this.pickerArrayPicker1 = new JSONArray();
        this.pickerArrayPicker2 = new JSONArray();

        Intent i = getIntent();
        this.comeInArray = i.getStringExtra("shipOption");
        this.selectedShippingType = i.getStringExtra("selectedShippingType");
        this.paymentRequest = i.getStringExtra("paymentRequest");
        this.comeInCoupon = i.getStringExtra("comeInCoupon");
        this.comeInPromotionCode = i.getStringExtra("comeInPromotionCode");
        try {
            // Index 3 of the payload is an object keyed by shipping type whose value is that
            // type's field array; index 1 carries the deliveryHow text shown at the top.
            this.jArrayOrg = new JSONArray(this.comeInArray);
            this.jsonShippingOption = jArrayOrg.getJSONObject(3).getJSONArray(this.selectedShippingType);

            TextView shipHowtv = findViewById(R.id.textView46);
            shipHowtv.setText(jArrayOrg.getJSONObject(1).getString("deliveryHow"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        this.setProgressBarIndeterminateVisibility(true);

        // The screen uses its own header, so the support action bar is hidden.
        getSupportActionBar().hide();
        mcTableParent = findViewById(R.id.mcTableParent);
        // Every overlay starts hidden; onBackPressed and closePicker decide what to do purely from
        // these visibilities.
        mcTableParent.setVisibility(View.GONE);
        mcTableView1 = findViewById(R.id.mcTableView1);
        mcTableView2 = findViewById(R.id.mcTableView2);

        pickerParent = findViewById(R.id.pickerParent);
        pickerParent.setVisibility(View.GONE);
        mcPicker = findViewById(R.id.mcPicker);

        datePickerParent = findViewById(R.id.datePickerParent);
        datePickerParent.setVisibility(View.GONE);
        datePicker = findViewById(R.id.datePicker);
        // Both date pickers start at today's date taken from the current clock.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        // DatePicker months are zero-based, so monthOfYear 0 becomes 1; month and
                        // day are not zero-padded, giving strings such as year/3/5.
                        int month = monthOfYear + 1;
                        try {
                            // put with an index replaces the entry for the row being edited rather
                            // than appending.
                            shippingFillReplay.put(row_NowPicking,year+"/"+month+"/"+dayOfMonth);
                            // Sets the guard before notifying and clears it in a posted runnable,
                            // so it stays true for the whole re-bind triggered here.
                            nowRefleshOnly = true;
                            adapter.notifyDataSetChanged();
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    nowRefleshOnly = false;
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

        timePickerParent = findViewById(R.id.timePickerParent);
        timePickerParent.setVisibility(View.GONE);
        timePicker = findViewById(R.id.timePicker1);
        // 24-hour mode keeps the written value in the same HH:MM form the listener formats.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                try {
                    // Both parts are padded to two digits, so hour 9 and minute 5 are written as
                    // 09:05.
                    String hourText = String.format("%02d", hourOfDay);
                    String minuteText = String.format("%02d", minute);
                    shippingFillReplay.put(row_NowPicking,hourText+":"+minuteText);
                    nowRefleshOnly = true;
                    adapter.notifyDataSetChanged();
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            nowRefleshOnly = false;
                        }
                    });
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        datetimePickerParent = findViewById(R.id.datetimePickerParent);
        datetimePickerParent.setVisibility(View.GONE);
        datetime_timePicker = findViewById(R.id.timePicker12);
        datetime_datePicker = findViewById(R.id.datePicker2);
        datetime_timePicker.setIs24HourView(true);
        datetime_timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                try {
                    String hourText = String.format("%02d", hourOfDay);
                    String minuteText = String.format("%02d", minute);
                    // The time listener combines the time with the date picker's current date, so
                    // changing either half writes the full y/M/d HH:MM string for the row.
                    int month = datetime_datePicker.getMonth() + 1;

                    shippingFillReplay.put(row_NowPicking,datetime_datePicker.getYear()+"/"+month+"/"+datetime_datePicker.getDayOfMonth()+" "+
                            hourText+":"+minuteText);
                    nowRefleshOnly = true;
                    adapter.notifyDataSetChanged();
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            nowRefleshOnly = false;
                        }
                    });
                }catch(JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Initialised with today's date; its change listener reads the time picker's current hour
        // and minute so the stored value always holds both halves.
        datetime_datePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {
                        int month = monthOfYear + 1;
                        try {
                            String hourText = String.format("%02d", datetime_timePicker.getHour());
                            String minuteText = String.format("%02d", datetime_timePicker.getMinute());
                            shippingFillReplay.put(row_NowPicking,year+"/"+month+"/"+dayOfMonth+" "+hourText+":"+minuteText);
                            nowRefleshOnly = true;
                            adapter.notifyDataSetChanged();
                            list.post(new Runnable() {
                                @Override
                                public void run() {
                                    nowRefleshOnly = false;
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });


        this.list = findViewById(R.id.shipOptionList);
        this.list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        this.mcTableView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        this.mcTableView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Registered once here; it moves the list's bottom margin whenever the soft keyboard
        // appears or goes away.
        initKeyBoardListener();

        makeShipTable();
    }

    /**
     * Builds one row per field descriptor and fills shippingFillReplay with the value saved for
     * that field last time, or an empty string. Because onCreate emptied shippingFillReplay first,
     * the appended entries end up at indexes 0..n-1, matching the rows.
     */
    private void makeShipTable() {
        this.newsList = new ArrayList<>();
        for (int i = 0; i<this.jsonShippingOption.length();i++) {

            News news = new News();
            try {
                JSONObject jsonObject = this.jsonShippingOption.getJSONObject(i);
                news.setItemDetail1(jsonObject.getString("inforName"));//shipping  type top
                news.setItemDetail2(jsonObject.getString("inforMust")); //must or not

                news.setItemDetail13(jsonObject.getString("shippInfoType"));

                //read from share preference
                String sharePreDataOrder = "ship_fill_"+selectedShippingType+"_"+i;
                SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
                String storedAddress = settings.getString(sharePreDataOrder, "");
                if (storedAddress.length() > 0) {
                    shippingFillReplay.put(storedAddress);
                }else{
                    shippingFillReplay.put("");
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            this.newsList.add(news);
        }

        // The adapter is given the selected shipping type and this activity as its listener, so
        // row events come back to onButtonClickListner.
        this.adapter = new marketShipOptionDetailAdapter(this.getApplicationContext(), R.layout.row_shipping_option2, this.newsList,this.selectedShippingType);
        this.adapter.setCustomButtonListner(this);
        this.list.setAdapter(this.adapter);
    }

    @Override
    public void processFinish(StringBuilder jsonString, String mode) {
        this.dialog.dismiss();
    }

    protected boolean isAlwaysExpanded() {
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
            intent.getStringExtra("query");
        }
    }

    /**
     * If any overlay is showing, back hides all of them and stays on this screen; only with no
     * overlay open does it leave, using the left-to-right transition.
     */
    public void onBackPressed() {
        if ((this.pickerParent.getVisibility() == View.VISIBLE) || (this.datePickerParent.getVisibility() == View.VISIBLE) || (this.timePickerParent.getVisibility() == View.VISIBLE) || (this.datetimePickerParent.getVisibility() == View.VISIBLE)  || (this.mcTableParent.getVisibility() == View.VISIBLE)) {
            this.pickerParent.setVisibility(View.GONE);
            this.datePickerParent.setVisibility(View.GONE);
            this.timePickerParent.setVisibility(View.GONE);
            this.datetimePickerParent.setVisibility(View.GONE);
            this.mcTableParent.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
            overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    public boolean onClose() {
        return false;
    }

    /**
     * Shows a dismiss-only dialog with the no-network title and message.
     */
    public void nonetwork() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.nonetwork_word)
                .setPositiveButton(R.string.Close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).setTitle(R.string.nonetwork_title).create();
        builder.show();
    }

    /**
     * Stores the entered shipping info and opens the order confirmation once all required fields are filled.
     *
     * @param v
     */
    public void completeFill(View v) {
        // Long-press haptic feedback on the submit button before validating.
        v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
        String readyOrNot = "Yes";
        String orderInforParams ="";
        for (int i = 0; i<this.jsonShippingOption.length();i++) {
            try {

                // Off-screen rows have no live view, so getViewByPosition may return a freshly
                // inflated row from the adapter instead of the one the user typed into.
                View rowView  = getViewByPosition(i, this.list);
                TextView shipInfoInStr = rowView.findViewById(R.id.shipDetail1);
                EditText shipInfoInput = rowView.findViewById(R.id.shipInput);
                String readInput = String.valueOf(shipInfoInput.getText());

                //write to share preference
                String sharePreDataOrder = "ship_fill_"+this.selectedShippingType+"_"+i;
                SharedPreferences settingsW = getSharedPreferences("Login", MODE_PRIVATE);
                SharedPreferences.Editor editor = settingsW.edit();
                editor.putString(sharePreDataOrder,readInput);
                editor.commit();

                JSONObject jsonObject = this.jsonShippingOption.getJSONObject(i);
                String mustFill = jsonObject.getString("inforMust"); //must or not

                // Each parameter is prepended, so with three fields the result reads
                // &orderInforNeeded3=...&orderInforNeeded2=...&orderInforNeeded1=..., and each
                // value is URI-encoded.
                orderInforParams = "&orderInforNeeded"+(i+1)+"="+Uri.encode(readInput)+orderInforParams;

                // A field is required when inforMust is exactly Yes; an empty required field turns
                // its label red and blocks submission, while the loop still checks every other
                // row.
                if (Objects.equals(mustFill, "Yes") && readInput.length() == 0){
                    readyOrNot = "No";
                    shipInfoInStr.setTextColor(getResources().getColor(R.color.red80));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Member name and password come from the same Login preferences and are sent URI-encoded
        // in the order link.
        SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
        String login = settings.getString("Unm", "");
        String pass = settings.getString("Psw", "");

        if (Objects.equals(readyOrNot, "Yes")) {

            String joinLan = getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");
            // Any stored language other than zh falls back to stringEng.
            String langCode = "stringEng";

            if (joinLan.equals("zh")) {
                langCode = "stringChi";
            }
            String severLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
            // The server base address is read from preferences and the script path is appended
            // directly, so the stored value must end in a separator.
            String url = severLink + "marketOrderCreate.php?payForWhat=shop&languge="+langCode;
            String madeLink = url + "&orderShipID=" + this.selectedShippingType + "&memberName=" + Uri.encode(login) + "&loginPW=" + Uri.encode(pass) +
                    "&subShop=" + settings.getString("shopSubType", "") +"&coupon=" + Uri.encode(this.comeInCoupon)+"&promotionCode="+Uri.encode(this.comeInPromotionCode)+orderInforParams;

            // The link is not requested here; it is handed to marketShopConfirm together with
            // paymentRequest.
            Intent i = new Intent(this, marketShopConfirm.class);
            i.putExtra("madeLink", madeLink);
            i.putExtra("paymentRequest", this.paymentRequest);
            startActivity(i);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }

    }

    /**
     * Returns the on-screen child for a visible position, or asks the adapter to build a new view
     * for a position that is scrolled away. Example: first visible position 3 with 5 children
     * covers positions 3 to 7; position 5 maps to child index 2, while position 9 gets a newly
     * built view.
     */
    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition ) {
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    /**
     * Tracks whether the keyboard is currently treated as open, so Show and Hide each fire once
     * per change rather than on every layout pass.
     */
    boolean openKeyBoardOrNot = false;

    /**
     * Detects the soft keyboard by comparing the visible window height between layout passes,
     * since no direct keyboard event is used here.
     */
    private void initKeyBoardListener() {
        final View decorView = getWindow().getDecorView();
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastVisibleDecorViewHeight;
            private final Rect windowVisibleDisplayFrame = new Rect();

            @Override
            public void onGlobalLayout() {
                // 将当前窗口的区域信息存储到windowVisibleDisplayFrame里
                decorView.getWindowVisibleDisplayFrame(windowVisibleDisplayFrame);
                // 获取当前窗口可视区域的高度
                // 第一次如果软键盘是弹出的状态，此处获取的高度就是包含了软键盘的高度 - 系统状态栏高度
                int visibleDecorViewHeight = windowVisibleDisplayFrame.height();
                // The first pass only records the height, because with nothing to compare a
                // keyboard that is already open cannot be told apart.
                if (lastVisibleDecorViewHeight != 0) {
                    // A drop of more than 150 px counts as the keyboard opening, for example 1800
                    // to 1100; a rise of more than 150 px counts as it closing. Smaller changes
                    // update the baseline without toggling.
                    if (lastVisibleDecorViewHeight > visibleDecorViewHeight + 150) {
                        // 当前窗口可视区域高度比之前窗口可视区域高度少至少150像素，就认为软键盘弹出了
                        if (!openKeyBoardOrNot) {
                            openKeyBoardOrNot = true;
                            keyBoardShowAction(list, "Show");
                        }
                    } else if (visibleDecorViewHeight > lastVisibleDecorViewHeight + 150) {
                        // 当前窗口可视区域高度比之前窗口可视区域高度多至少150像素，就认为软键盘收起了
                        if (openKeyBoardOrNot) {
                            openKeyBoardOrNot = false;
                            keyBoardShowAction(list, "Hide");
                        }
                    }
                }
                lastVisibleDecorViewHeight = visibleDecorViewHeight;
            }
        });
    }

    /**
     * Showing animates the list's bottom margin from 70 dp to 350 dp; hiding snaps it straight
     * back to 70 dp. The cast requires the list to sit directly inside a ConstraintLayout.
     */
    private void keyBoardShowAction(final View view, String showOrNot){
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
        if (Objects.equals(showOrNot, "Show")) {
            // dp values are multiplied by screen density; at density 3.0 the margin runs from 210
            // px to 1050 px.
            ValueAnimator valueAnimator = ValueAnimator.ofPropertyValuesHolder(PropertyValuesHolder.ofInt(
                    "botMargin", (int) (70
                            * getResources().getDisplayMetrics().density), (int) (350
                            * getResources().getDisplayMetrics().density))
            );

            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {


                    // The layout params are read again on every frame so each update applies to
                    // the view's current params object.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) view.getLayoutParams();

                    lp.bottomMargin = (Integer) animation.getAnimatedValue("botMargin");

                    // Animation view fresh layout
                    ConstraintLayout inputView = findViewById(R.id.nameINputView);
                    // updateViewLayout on nameINputView re-applies the params, which requires the
                    // list to be a direct child of that layout.
                    inputView.updateViewLayout(view,lp);

                }
            });

            valueAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {

                }

            });
            // The margin grows over one second.
            valueAnimator.setDuration(1000);
            valueAnimator.start();
        }else {
            // Hiding is immediate; it sets the margin back to the start value with no animation.
            lp.bottomMargin = (int)(70 * getResources().getDisplayMetrics().density);
            view.setLayoutParams(lp);
        }
    }

    /**
     * Handles every row event from the adapter: series picker opens the overlay matching the
     * field's shippInfoType, and series tf stores typed text. All events are dropped while
     * nowRefleshOnly is true, and row_NowPicking is set before any picker opens so its listeners
     * write to the right row.
     */
    @Override
    public void onButtonClickListner(final int position,final String series, final String value, View v) {
        if (!nowRefleshOnly) {
            this.row_NowPicking = position;
            if (series.equals("picker")) {
                try {
                    JSONObject jsonObject = this.jsonShippingOption.getJSONObject(position);
                    String type = jsonObject.getString("shippInfoType");
                    if (Objects.equals(type, "DATE")) {

                        // Limits are reset first so the bounds of a previous date field do not
                        // carry over to this one.
                        datePicker.setMinDate(Long.MIN_VALUE);
                        datePicker.setMaxDate(Long.MAX_VALUE);
                        String datePick = jsonObject.getString("shippInfoTypePick");
                        if (!datePick.equals("")) {

                            Boolean startDate = false, endDate = false;
                            // shippInfoTypePick holds start,end day offsets from today. Example:
                            // 2,10 sets the minimum to today plus 2 days and the maximum to today
                            // plus 10 days. A part that is not a number is skipped; with only a
                            // valid end, start stays 0 and the maximum is today plus end.
                            String[] datePickSplit = datePick.split(",");
                            int start = 0,end=0;
                            if (datePickSplit.length > 0) {try {
                                start = Integer.parseInt(datePickSplit[0]);
                                startDate = true;
                            } catch (NumberFormatException e) {}}

                            if (datePickSplit.length > 1) {try {
                                end = Integer.parseInt(datePickSplit[1]);
                                endDate = true;
                            } catch (NumberFormatException e) {}}

                            Calendar users_date = Calendar.getInstance();
                            if (startDate) {
                                users_date.add(Calendar.DATE, start);
                                datePicker.setMinDate(users_date.getTimeInMillis());
                            }
                            if (endDate) {
                                // users_date has already moved forward by start days, so only end
                                // minus start is added to reach today plus end.
                                users_date.add(Calendar.DATE, end - start);
                                datePicker.setMaxDate(users_date.getTimeInMillis());
                            }
                        }

                        datePickerParent.setVisibility(View.VISIBLE);
                        pickerParent.setVisibility(View.GONE);
                        timePickerParent.setVisibility(View.GONE);
                        datetimePickerParent.setVisibility(View.GONE);
                        mcTableParent.setVisibility(View.GONE);
                    }else if (Objects.equals(type, "TIME")) {
                        datePickerParent.setVisibility(View.GONE);
                        pickerParent.setVisibility(View.GONE);
                        timePickerParent.setVisibility(View.VISIBLE);
                        datetimePickerParent.setVisibility(View.GONE);
                        mcTableParent.setVisibility(View.GONE);
                    }else if (Objects.equals(type, "DATETIME")) {
                        datePickerParent.setVisibility(View.GONE);
                        pickerParent.setVisibility(View.GONE);
                        timePickerParent.setVisibility(View.GONE);
                        datetimePickerParent.setVisibility(View.VISIBLE);
                        mcTableParent.setVisibility(View.GONE);
                    }else if (Objects.equals(type, "SFLOCKER")) {
                        // Reuses the cached locker data when present; otherwise it is fetched, and
                        // the table opens from the response handler.
                        try {
                            if (this.pickerArraySFLocker.length() > 0) {
                                getSchedule_SFLocker_afterGet();
                            }else{
                                getSchedule_SFLocker("");
                            }
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                    }else {

                        // Any other type is treated as a plain option list whose choices are the
                        // comma-separated values of shippInfoTypePick, in order.
                        String listPick = jsonObject.getString("shippInfoTypePick");
                        String[] listPickSplit = listPick.split(",");
                        this.newsListPicker = new ArrayList<News>();
                        for (int i = 0; i < listPickSplit.length; i++) {
                            News news = new News();
                            news.setItemDetail1(listPickSplit[i]);
                            this.newsListPicker.add(news);
                        }
                        shipPickerAdapter adapterPicker = new shipPickerAdapter(this.getApplicationContext(), R.layout.row7, this.newsListPicker);
                        this.mcPicker.setAdapter(adapterPicker);
                        this.mcPicker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View view, int itemPosition, long id) {
                                try {
                                    // The options are read again from the descriptor of
                                    // row_NowPicking, so the tapped index maps to the same split
                                    // list that filled the picker.
                                    JSONObject object = jsonShippingOption.getJSONObject(row_NowPicking);
                                    String listPick = object.getString("shippInfoTypePick");
                                    String[] listPickSplit = listPick.split(",");
                                    shippingFillReplay.put(row_NowPicking,listPickSplit[itemPosition]);
                                    nowRefleshOnly = true;
                                    adapter.notifyDataSetChanged();
                                    list.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            nowRefleshOnly = false;
                                        }
                                    });
                                    pickerParent.setVisibility(View.GONE);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                        timePickerParent.setVisibility(View.GONE);
                        datePickerParent.setVisibility(View.GONE);
                        pickerParent.setVisibility(View.VISIBLE);
                        datetimePickerParent.setVisibility(View.GONE);
                        mcTableParent.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Text rows store the typed value straight into shippingFillReplay without refreshing
            // the adapter.
            if (series.equals("tf")) {
                try {
                    shippingFillReplay.put(position,value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Hides every overlay; it does nothing when none is showing.
     */
    public void closePicker(View v) {
        if ((this.pickerParent.getVisibility() == View.VISIBLE) || (this.datePickerParent.getVisibility() == View.VISIBLE) || (this.timePickerParent.getVisibility() == View.VISIBLE) || (this.datetimePickerParent.getVisibility() == View.VISIBLE)  || (this.mcTableParent.getVisibility() == View.VISIBLE)) {
            this.pickerParent.setVisibility(View.GONE);
            this.datePickerParent.setVisibility(View.GONE);
            this.timePickerParent.setVisibility(View.GONE);
            this.datetimePickerParent.setVisibility(View.GONE);
            this.mcTableParent.setVisibility(View.GONE);
        }
    }
    /**
     * Button handler that routes to onBackPressed, so an open overlay closes before the screen
     * does.
     */
    public void backAction(View v) {
        onBackPressed();
    }

    /**
     * Fetches the locker list with a spinner dialog shown. A valid response is cached and the
     * two-level table is opened; an unreadable or empty response, or a failed request, goes to
     * getSchedule_SFLocker_fail.
     */
    public void getSchedule_SFLocker(String comeInSchedule) {
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("Loading. Please wait...");
        dialog.setIndeterminate(true);
        dialog.setCanceledOnTouchOutside(false);
        // Touches outside the dialog do not dismiss it; the response handlers close it.
        dialog.show();

        String joinLan = getSharedPreferences("Login", MODE_PRIVATE).getString("lang", "");
        String langCode="stringEng";

        if (joinLan.equals("zh")) {
            langCode="stringChi";
        }
        String severLink = getSharedPreferences("Login", MODE_PRIVATE).getString("severLink", "");
        String url = severLink + "getSFLockerFromWebsite.php?languge="+langCode+"&key=YOUR_API_KEY";
        String link = String.format(url);

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(link, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is closed before parsing so it never stays open on a parse error.
                if (dialog != null) {
                    dialog.dismiss();
                }
                Boolean success = false;
                String jsonStr = "";
                try {
                    jsonStr = new String(responseBody, StandardCharsets.UTF_8);
                    JSONObject listData = new JSONObject(jsonStr);
                    try {
                        // The response counts as usable only if arrayArea has at least one entry
                        // and the detail list for the first area is non-empty.
                        if (listData.length() > 0) {
                            JSONArray pickerArrayPickerCate = listData.getJSONArray("arrayArea");
                            // With an empty arrayArea, getString(0) throws a JSONException, which
                            // the catch below sends to the failure path.
                            JSONArray pickerArrayPickerDetail = listData.getJSONObject("arrayDetail").getJSONArray(pickerArrayPickerCate.getString(0));
                            if (pickerArrayPickerCate.length() > 0 && pickerArrayPickerDetail.length() > 0) {
                                success = true;
                                // The raw string is parsed again and kept as the cache that later
                                // SFLOCKER taps read.
                                pickerArraySFLocker = new JSONObject(jsonStr);
                                getSchedule_SFLocker_afterGet();
                            }
                        }
                        if (!success) {
                            getSchedule_SFLocker_fail();
                        }
                    } catch (JSONException e) {
                        getSchedule_SFLocker_fail();
                        e.printStackTrace();
                    }
                } catch (JSONException e) {
                    getSchedule_SFLocker_fail();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                // A failed request rebuilds the list through the failure path and closes the
                // dialog.
                getSchedule_SFLocker_fail();
                if (dialog != null) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }
    /**
     * Selects the first area by default, fills both tables from the cache and shows the table
     * overlay with the other overlays hidden.
     */
    public void getSchedule_SFLocker_afterGet() {
        try {

            this.pickerArrayPicker1 = this.pickerArraySFLocker.getJSONArray("arrayArea");
            this.pickerArrayPicker2 = this.pickerArraySFLocker.getJSONObject("arrayDetail").getJSONArray(this.pickerArrayPicker1.getString(0));
            getSchedule_SFLocker_loadTable1();
            getSchedule_SFLocker_loadTable2();

            pickerParent.setVisibility(View.GONE);
            datePickerParent.setVisibility(View.GONE);
            timePickerParent.setVisibility(View.GONE);
            datetimePickerParent.setVisibility(View.GONE);
            mcTableParent.setVisibility(View.VISIBLE);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Lists every area name in the first table; tapping an area swaps the second table to that
     * area's lockers.
     */
    public void getSchedule_SFLocker_loadTable1() {
        this.newsListPicker_table_1 = new ArrayList<News>();
        for (int i = 0; i < this.pickerArrayPicker1.length(); i++) {
            News news = new News();
            try {
                news.setItemDetail1(this.pickerArrayPicker1.getString(i));
                this.newsListPicker_table_1.add(news);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.adapterPickerTable = new marketShipPickerTableAdapter(this.getApplicationContext(), R.layout.row7, this.newsListPicker_table_1);
        this.mcTableView1.setAdapter(this.adapterPickerTable);
        this.mcTableView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The tapped position indexes arrayArea, and that name is the key into
                    // arrayDetail.
                    pickerArrayPicker2 = pickerArraySFLocker.getJSONObject("arrayDetail").getJSONArray(pickerArrayPicker1.getString(position));
                    getSchedule_SFLocker_loadTable2();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Lists the lockeraddress of each locker in the current area; tapping one writes its value
     * into the row being picked and closes the overlay.
     */
    public void getSchedule_SFLocker_loadTable2() {
        this.newsListPicker_table_2 = new ArrayList<News>();
        for (int i = 0; i < this.pickerArrayPicker2.length(); i++) {
            News news = new News();
            try {
                news.setItemDetail1(this.pickerArrayPicker2.getJSONObject(i).getString("lockeraddress"));
                this.newsListPicker_table_2.add(news);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        this.adapterPickerTable2 = new marketShipPickerTableAdapter(this.getApplicationContext(), R.layout.row7, this.newsListPicker_table_2);
        this.mcTableView2.setAdapter(this.adapterPickerTable2);
        this.mcTableView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // The stored value is lockeraddress, a space, then lockernumber, so an address
                    // Main Street with locker number 12 becomes Main Street 12.
                    String inputAddress = pickerArrayPicker2.getJSONObject(position).getString("lockeraddress")+" "+pickerArrayPicker2.getJSONObject(position).getString("lockernumber");
                    shippingFillReplay.put(row_NowPicking,inputAddress);
                    nowRefleshOnly = true;
                    adapter.notifyDataSetChanged();
                    list.post(new Runnable() {
                        @Override
                        public void run() {
                            nowRefleshOnly = false;
                        }
                    });

                    mcTableParent.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Rebuilds the list after the locker data cannot be loaded, passing an empty type to the
     * adapter for any SFLOCKER field, then hides every overlay.
     */
    public void getSchedule_SFLocker_fail() {
        this.newsList = new ArrayList<>();
        for (int i = 0; i<this.jsonShippingOption.length();i++) {

            News news = new News();
            try {
                JSONObject jsonObject = this.jsonShippingOption.getJSONObject(i);
                news.setItemDetail1(jsonObject.getString("inforName"));//shipping  type top
                news.setItemDetail2(jsonObject.getString("inforMust")); //must or not

                String shippInfoType = jsonObject.getString("shippInfoType");
                // Only the type handed to the adapter is blanked; jsonShippingOption still lists
                // the field as SFLOCKER.
                if (shippInfoType.equals("SFLOCKER")) {
                    shippInfoType = "";
                }
                news.setItemDetail13(shippInfoType);

                //read from share preference
                String sharePreDataOrder = "ship_fill_"+selectedShippingType+"_"+i;
                SharedPreferences settings = getSharedPreferences("Login", MODE_PRIVATE);
                String storedAddress = settings.getString(sharePreDataOrder, "");
                if (storedAddress.length() > 0) {
                    shippingFillReplay.put(storedAddress);
                }else{
                    shippingFillReplay.put("");
                }

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            this.newsList.add(news);
        }

        this.adapter = new marketShipOptionDetailAdapter(this.getApplicationContext(), R.layout.row_shipping_option2, this.newsList,this.selectedShippingType);
        this.adapter.setCustomButtonListner(this);
        this.list.setAdapter(this.adapter);

        this.pickerParent.setVisibility(View.GONE);
        this.datePickerParent.setVisibility(View.GONE);
        this.timePickerParent.setVisibility(View.GONE);
        this.datetimePickerParent.setVisibility(View.GONE);
        this.mcTableParent.setVisibility(View.GONE);
    }
}
