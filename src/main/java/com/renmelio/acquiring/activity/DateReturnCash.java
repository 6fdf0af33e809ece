/*
 * Lets the user choose a date for a cash refund and passes it on to the refund screen. Tapping the
 * non-typable field opens a date picker seeded from myCalendar. The picker's listener writes the
 * chosen day back into myCalendar and calls updateLabel, which shows the day only when it is not
 * after the day the activity was created. The Next button starts the Return screen, resolved
 * through BaseAppUtils.getExtendedClass, with a cash flag and the field's text.
 */
package com.renmelio.acquiring.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;

import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateReturnCash extends MasterForm {

    EditText edtDateCash;
    Button btnNext;

    private String date_param = null;

    /**
     * Both calendars are taken once, when the activity is built, so myCalendarCurrent serves as
     * today for the life of the screen and myCalendar holds the current selection.
     */
    Calendar myCalendar = Calendar.getInstance();
    Calendar myCalendarCurrent = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.date_return_cash);

        imgBack.setVisibility(View.VISIBLE);
        lblCaption.setText(getString(R.string.tr_moneyback_cash));

        edtDateCash = (EditText)findViewById(R.id.edtDateCash);
        // TYPE_NULL keeps the soft keyboard away, so the date can only change through the picker.
        edtDateCash.setInputType(InputType.TYPE_NULL);
        updateLabel();
        edtDateCash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DatePickerDialog(DateReturnCash.this, date, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();
            }
        });

        btnNext = (Button)findViewById(R.id.btnNext);
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The displayed text is sent rather than myCalendar, so a rejected later date
                // never reaches Return; the field still shows the last accepted day in dd.MM.yyyy
                // form.
                date_param = edtDateCash.getText().toString();

                if(date_param != null) {
                    Intent myIntent = new Intent(context, BaseAppUtils.getExtendedClass(Return.class));
                    myIntent.putExtra("Cash", true);
                    myIntent.putExtra("Date", date_param);
                    startActivityForResult(myIntent, 1);
                }
            }
        });
    }

    DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            myCalendar.set(Calendar.YEAR, year);
            myCalendar.set(Calendar.MONTH, monthOfYear);
            myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateLabel();
        }

    };

    // Only dates up to today are accepted; a later date resets the selection to today.
    private void updateLabel() {

        String myFormat = "dd.MM.yyyy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
        // year-first form so that string order matches calendar order
        SimpleDateFormat sortable = new SimpleDateFormat("yyyyMMdd", Locale.US);

        // Comparing dd.MM.yyyy strings would order by day first, putting the 31st of one month
        // after the 1st of a later month; in yyyyMMdd the year leads, so the string comparison
        // follows the calendar.
        String currentDate = sortable.format(myCalendarCurrent.getTime());
        String selectedDate = sortable.format(myCalendar.getTime());
        if(currentDate.compareTo(selectedDate) >= 0){
            edtDateCash.setText(sdf.format(myCalendar.getTime()));
        } else{
            // The edit text is left unchanged here, so it keeps showing the previously accepted
            // date while the selection falls back to today.
            myCalendar = (Calendar) myCalendarCurrent.clone();
        }
    }


    @Override
    public String getNamePathError() {
        return null;
    }
}
