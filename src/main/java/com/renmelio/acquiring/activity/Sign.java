/*
 * Collects the cardholder's signature and contact fields and completes the operation according to
 * the "operation" value in the map passed by intent. onCreate builds the pad, may request
 * confirm-step params, and in sync mode starts a countdown that calls back updateTime and
 * timerFinished. injectPhoneEmainView turns the params held in WorkFlowRepository into edit
 * fields. post validates and gathers values, then confirms locally, sends a PaymentConfirmRequest
 * or builds a SignHandler; confirmSuccess updates the stored transaction and opens the result
 * screen, while getOnCancelOk builds the cancel path. Session, login and counters come from
 * Login's static state and the "PREFS" preferences.
 */
package com.renmelio.acquiring.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmelio.acquiring.R;
import com.renmelio.acquiring.core.Config;
import com.renmelio.acquiring.core.DatabaseManager;
import com.renmelio.acquiring.core.imei.ImeiHolder;
import com.renmelio.acquiring.core.sync.mode.sign.TimerUpdatable;
import com.renmelio.acquiring.data.Param;
import com.renmelio.acquiring.data.Transaction;
import com.renmelio.acquiring.handler.InternetReader;
import com.renmelio.acquiring.handler.SignHandler;
import com.renmelio.acquiring.network.common.enums.WorkFlowType;
import com.renmelio.acquiring.network.request.GetStepParamsRequest;
import com.renmelio.acquiring.network.request.PaymentConfirmRequest;
import com.renmelio.acquiring.network.response.GetStepParamsResponse;
import com.renmelio.acquiring.network.response.PaymentConfirmResponse;
import com.renmelio.acquiring.network.response.callback.handler.ConfirmResponseHandler;
import com.renmelio.acquiring.network.response.callback.handler.GetStepParamsResponseHandler;
import com.renmelio.acquiring.workflow.WorkFlowRepository;
import com.renmelio.acquiring.workflow.data.Catalog;
import com.renmelio.interfaces.check.ManagerStartActivity;
import com.renmelio.util.CardMethodUtil;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ru.fenvavo.utils.network.serialization.SerializationException;

/**
 * Cardholder signature after an approved operation. The signature, phone and e-mail go into the
 * operation map, are sent as the confirmation and shown on the Result screen.
 */
public class Sign extends MasterForm implements TimerUpdatable {

    protected View btnClean;
    protected View btnSign;
    protected View btnCancel;

    protected Runnable onClear;
    protected Runnable onPost;
    protected Runnable onCancel;

    /**
     * Operation data from the intent. Its "operation" value ("1", "2" or "3") picks the branches
     * in post, confirmSuccess and the cancel path.
     */
    private HashMap<String, String> map;
    private SharedPreferences settings;
    private SignaturePad signaturePad;
    private LinearLayout layPhoneEmail;
    private TextView lblTimer;
    /**
     * True only when the manager timer reports a sync timeout. It shows the timer label, enables
     * the confirm request in post and makes every exit cancel the timer task.
     */
    private boolean syncMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = getSharedPreferences(Login.PREFS, Context.MODE_PRIVATE);
        map = (HashMap<String, String>) getIntent().getSerializableExtra("com.renmelio.acquiring.activity.Sign.map");
        // Without the extra the map is empty and operation is null. post then sends the confirm
        // request in sync mode, or builds a type-1 SignHandler otherwise.
        if (map == null) {
            map = new HashMap<String, String>();
        }

        setContentLayout(R.layout.sign);
        lblCaption.setText(getString(R.string.sign_caption));
        imgBack.setVisibility(View.INVISIBLE);
        hideLogo();

        btnClean = findViewById(R.id.btnClean);
        btnSign = findViewById(R.id.btnSign);
        btnCancel = findViewById(R.id.btnCancel);
        layPhoneEmail = (LinearLayout) findViewById(R.id.layPhoneEmail);
        lblTimer = (TextView) findViewById(R.id.lblTimer);

        signaturePad = new SignaturePad(this);
        ((FrameLayout) findViewById(R.id.laySignPad)).addView(signaturePad);
        // With signing off, the pad stays added but hidden, post does not require a signature, and
        // the signature is sent as null.
        if (!Config.showSign) {
            findViewById(R.id.laySignPad).setVisibility(View.GONE);
            btnClean.setVisibility(View.GONE);
        }

        onClear = new Runnable() {
            @Override
            public void run() {
                signaturePad.clear();
            }
        };
        onPost = new Runnable() {
            @Override
            public void run() {
                post();
            }
        };
        // Created with "false", so a user cancel can still send the type-3 SignHandler that a
        // timer timeout skips.
        onCancel = getOnCancelOk("false");

        if (Config.confirmWorkFlow != null && Config.confirmWorkFlow.length() > 1) {
            requestConfirmParams();
        }

        if (Config.managerTimer != null && Config.managerTimer.getSyncTimeOut(Config.showSign)) {
            syncMode = true;
            lblTimer.setVisibility(View.VISIBLE);
            // The activity is passed both as the context and as the TimerUpdatable that receives
            // updateTime and timerFinished.
            Config.managerTimer.startTimerTask(this, this);
        }
    }

    private void requestConfirmParams() {
        // Cleared first so params left from an earlier workflow do not mix with this one.
        WorkFlowRepository.clearWorkFlowRepository();
        pd.setMessage(getString(R.string.loading_params));
        pd.show();
        ArrayList<com.renmelio.acquiring.network.request.objects.Catalog> catalogList = new ArrayList<>();
        List<Catalog> catalogs = Config.workFlowManager.getConfirmCatalogs();
        if (catalogs != null) {
            for (Catalog tmp : catalogs) {
                com.renmelio.acquiring.network.request.objects.Catalog catalog = new com.renmelio.acquiring.network.request.objects.Catalog();
                // Every catalog is requested from version "0" with a package size of 100.
                catalog.setName(tmp.getNm()).setVersion("0").setPackageSize(100);
                catalogList.add(catalog);
            }
        }
        GetStepParamsRequest request = new GetStepParamsRequest(Login.Session, WorkFlowType.CONFIRM, Config.confirmWorkFlow, catalogList);
        try {
            executePostRequest(request, GetStepParamsResponse.class, new GetStepParamsResponseHandler(this, pd), null);
        } catch (SerializationException e) {
            pd.dismiss();
            e.printStackTrace();
        }
    }

    public void injectPhoneEmainView() {
        // Removing old views first keeps repeated calls from stacking duplicate fields.
        layPhoneEmail.removeAllViews();
        ArrayList<Param> params = WorkFlowRepository.getParams();
        if (params == null) {
            return;
        }
        for (Param param : params) {
            EditText edt = new EditText(this);
            edt.setHint(param.getHint() != null ? param.getHint() : param.getCaption());
            if (param.getDefaultValue() != null) {
                edt.setText(param.getDefaultValue());
            }
            // The edit is stored on the param so that post can read the typed value back.
            param.setEdt(edt);
            layPhoneEmail.addView(edt);
        }
    }

    private void post() {
        // A signature is required only when the pad is shown.
        if (Config.showSign && signaturePad.isEmpty()) {
            InternetReader.showBasicError(this, getString(R.string.please_sign));
            return;
        }
        if (!InternetReader.checkConnection(this)) {
            InternetReader.showNetworkError(this);
            return;
        }

        String phone = "";
        String email = "";
        ArrayList<Param> params = WorkFlowRepository.getParams();
        if (params != null) {
            for (Param param : params) {
                if (param.getEdt() == null || param.getName() == null) {
                    continue;
                }
                param.setValue(param.getEdt().getText().toString().trim());
                // Names are matched case-insensitively by substring, phone first. "clientPhone"
                // fills phone and "EMail" fills email, and a later match overwrites an earlier
                // one.
                if (param.getName().toLowerCase().contains("phone")) {
                    phone = param.getValue();
                } else if (param.getName().toLowerCase().contains("mail")) {
                    email = param.getValue();
                }
            }
        }
        String signature = Config.showSign ? signaturePad.toBase64() : null;
        if (signature != null) {
            map.put("signature", signature);
        }
        // Phone and email are always put, as empty strings when no field matched.
        map.put("phone", phone);
        map.put("email", email);

        String operation = map.get("operation");
        int operDay = settings.getInt("OperDay", 0);
        // One less than the stored TransNum counter: a stored 5 gives 4, and an unset counter
        // gives 0.
        int transNum = settings.getInt("TransNum", 1) - 1;

        // Operation "3" sends nothing and goes straight to confirmSuccess, which also skips the
        // database step for it.
        if ("3".equals(operation)) {
            confirmSuccess();
        } else if (syncMode && !"2".equals(operation)) {
            pd.setMessage(getString(R.string.waiting_response_server));
            pd.show();
            PaymentConfirmRequest confirm = new PaymentConfirmRequest(Login.OpLogin, Login.Session, transNum,
                    operDay, phone, email, signature, new CardMethodUtil(Config.controller).createCardMethod());
            try {
                executePostRequest(confirm, PaymentConfirmResponse.class, new ConfirmResponseHandler(this, pd, true), null);
            } catch (SerializationException e) {
                pd.dismiss();
                e.printStackTrace();
            }
        } else {
            // Type 2 for operation "2", otherwise type 1; confirmSuccess runs right after
            // construction without waiting for any response.
            new SignHandler(this, pd, "2".equals(operation) ? 2 : 1, Login.getMsgNum(), Login.Session,
                    ImeiHolder.getImei(), Login.OpLogin, Integer.toString(operDay), Integer.toString(transNum),
                    phone, email, signature);
            confirmSuccess();
        }
    }

    public void confirmSuccess() {
        if (syncMode) {
            Config.managerTimer.cancelTask();
        }
        String operation = map.get("operation");
        // Only operations "1" and "2" update the stored transaction, which is found by the same
        // TransNum minus one that post used.
        if ("1".equals(operation) || "2".equals(operation)) {
            int transNum = settings.getInt("TransNum", 1) - 1;
            DatabaseManager database = DatabaseManager.getInstance(this);
            database.openDatabase();
            Transaction transaction = database.findByTransNum(Integer.toString(transNum));
            if (transaction != null) {
                transaction.setSuccessful(true);
                // Operation "1" also sets the returned flag and records the number as
                // "LastSuccess"; the stored signature is null when signing is off.
                if ("1".equals(operation)) {
                    transaction.setReturned(true);
                    settings.edit().putInt("LastSuccess", transNum).commit();
                }
                transaction.setSignPath(map.get("signature"));
                transaction.setSignPhone(map.get("phone"));
                transaction.setSignEmail(map.get("email"));
                database.updateTransaction(transaction);
            }
            database.closeDatabase();
        }
        // Every operation, "3" included, ends on the result screen with the full map.
        new ManagerStartActivity(this).startResult(map);
    }

    /**
     * cancelled is "true" when the timer ran out. Only a cancel with another value, for operation
     * "1" and with a connection, sends the type-3 SignHandler with empty contacts and no
     * signature. Either way the activity returns CODE_RELOAD and finishes.
     */
    public Runnable getOnCancelOk(final String cancelled) {
        return new Runnable() {
            @Override
            public void run() {
                if (syncMode) {
                    Config.managerTimer.cancelTask();
                }
                if (!"true".equals(cancelled) && "1".equals(map.get("operation"))
                        && InternetReader.checkConnection(Sign.this)) {
                    int transNum = settings.getInt("TransNum", 1) - 1;
                    new SignHandler(Sign.this, pd, 3, Login.getMsgNum(), Login.Session,
                            ImeiHolder.getImei(), Login.OpLogin, Integer.toString(settings.getInt("OperDay", 0)),
                            Integer.toString(transNum), "", "", null);
                }
                setResult(CODE_RELOAD);
                finish();
            }
        };
    }

    /**
     * Empty here but called from onCreate, so a subclass can override it.
     */
    public void hideLogo() {
    }

    @Override
    public void updateTime(int time) {
        lblTimer.setText(String.valueOf(time));
    }

    @Override
    public void timerFinished() {
        // Skips the cancel when the activity is already finishing, for example after a user cancel
        // has called finish.
        if (!isFinishing()) {
            getOnCancelOk("true").run();
        }
    }

    @Override
    public String getNamePathError() {
        return null;
    }

    /**
     * Minimal drawing view: one Path holds every stroke, drawn with a 5-pixel round black line on
     * white.
     */
    private static class SignaturePad extends View {

        private final Paint paint = new Paint();
        private final Path path = new Path();
        private boolean empty = true;

        SignaturePad(Context context) {
            super(context);
            setBackgroundColor(Color.WHITE);
            paint.setAntiAlias(true);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeWidth(5f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A touch-down only starts a new sub-path. The pad counts as signed once a
                    // move or up adds a segment, so even a single tap sets it.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                // Other actions, such as cancel, are not consumed and change nothing.
                default:
                    return false;
            }
            invalidate();
            // Consuming the down event is what makes Android deliver the following move and up
            // events to this view.
            return true;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        boolean isEmpty() {
            return empty;
        }

        String toBase64() {
            // Size is clamped to 1 because createBitmap rejects a zero size, which a pad not yet
            // laid out would report.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A new ARGB_8888 bitmap is transparent, so white is painted first to match the
            // on-screen background.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // PNG ignores the quality value, and NO_WRAP keeps the Base64 text on one line for the
            // map and the request.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP);
        }
    }
}
