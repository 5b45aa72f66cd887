/*
 * Shows a settings screen whose check boxes, radio buttons and seek bar are filled from the
 * preferences file APP_PREFERENCES, and on the OK button writes the choices back and returns them
 * to the launching activity. onCreate reads each stored key, falling back to the layout's state or
 * a fixed default when a key is absent. onClick reads the widgets, saves them, packs them into a
 * boolean array and an int array, sets RESULT_OK and finishes. The caller must read the arrays in
 * the index order that onClick fills.
 */
package ru.alvovio.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class NameActivity extends AppCompatActivity implements View.OnClickListener {

    Button button;
    TextView textView;
    CheckBox checkboxGlub;
    CheckBox checkboxFish;
    CheckBox checkboxHotel;
    RadioButton RadioBSput;
    RadioButton RadioBMap;
    SeekBar seekBar;
    private SharedPreferences mSettings;

    public static final String APP_PREFERENCES = "settingsSMG";
    public static final String APP_PREFERENCES_VIEWGLUBINA = "glubina";
    public static final String APP_PREFERENCES_VIEWFISH = "fish";
    public static final String APP_PREFERENCES_VIEWHOTEL = "hotel";
    public static final String APP_PREFERENCES_VIEWMAP = "map";
    public static final String APP_PREFERENCES_VIEWSPUTNIK = "sputnik";
    public static final String APP_PREFERENCES_VIEWZOOM = "zoom";
    public static final String APP_PREFERENCES_FIRST = "first";

    /**
     * These fields mirror the stored values only when their keys exist; otherwise they keep Java's
     * defaults, false and 0.
     */
    public boolean boolViewGlubina;
    public boolean boolViewFish;
    public boolean boolViewHotel;
    public boolean boolViewMap;
    public boolean boolFirst;
    public int intZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_name);

        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        button = (Button) findViewById(R.id.button_ok);
        checkboxGlub = (CheckBox)findViewById(R.id.checkBox_glub);
        checkboxFish = (CheckBox)findViewById(R.id.checkBox_fish);
        checkboxHotel = (CheckBox)findViewById(R.id.checkBox_hotel);
        RadioBSput = (RadioButton)findViewById(R.id.radioButtonSput);
        RadioBMap = (RadioButton)findViewById(R.id.radioButtonMap);
        seekBar = (SeekBar)findViewById(R.id.seekBar);
        textView = (TextView)findViewById(R.id.textSeek);
        // Keeps the label in step with the bar, showing 0 as 1 because onClick saves 0 as 1.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if(progress == 0)
                    textView.setText(String.valueOf(1));
                else
                textView.setText(String.valueOf(progress));
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        mSettings = getSharedPreferences(APP_PREFERENCES, Context.MODE_PRIVATE);

        // A missing key leaves this box checked, so the option starts on before the first save.
        if (mSettings.contains(APP_PREFERENCES_VIEWGLUBINA)) {
            boolViewGlubina = mSettings.getBoolean(APP_PREFERENCES_VIEWGLUBINA, true);
            // Выводим на экран данные из настроек
            if(boolViewGlubina == true)
                checkboxGlub.setChecked(true);
            else
                checkboxGlub.setChecked(false);
        }
        else
            checkboxGlub.setChecked(true);

        // Read only when present; onClick always stores true under this key, so it exists after
        // the first save.
        if (mSettings.contains(APP_PREFERENCES_FIRST)) {
            boolFirst = mSettings.getBoolean(APP_PREFERENCES_FIRST, true);
        }
 // No else branch: with the key absent, the box keeps the state inflated from the layout.
 if (mSettings.contains(APP_PREFERENCES_VIEWFISH)) {
            boolViewFish = mSettings.getBoolean(APP_PREFERENCES_VIEWFISH, true);
            // Выводим на экран данные из настроек
            if(boolViewFish == true)
                checkboxFish.setChecked(true);
            else
                checkboxFish.setChecked(false);
        }

        // Like checkboxGlub, this box defaults to checked when nothing is stored.
        if (mSettings.contains(APP_PREFERENCES_VIEWHOTEL)) {
            boolViewHotel = mSettings.getBoolean(APP_PREFERENCES_VIEWHOTEL, true);
            // Выводим на экран данные из настроек
            if(boolViewHotel == true)
                checkboxHotel.setChecked(true);
            else
                checkboxHotel.setChecked(false);
        }
        else
            checkboxHotel.setChecked(true);


        // true selects RadioBMap and false selects RadioBSput; both are set explicitly so exactly
        // one is checked. An absent key keeps the layout's choice.
        if (mSettings.contains(APP_PREFERENCES_VIEWMAP)) {
            boolViewMap = mSettings.getBoolean(APP_PREFERENCES_VIEWMAP, true);
            // Выводим на экран данные из настроек
            if(boolViewMap == true) {
                RadioBMap.setChecked(true);
                RadioBSput.setChecked(false);
            } else {
                RadioBMap.setChecked(false);
                RadioBSput.setChecked(true);
            }
        }


        // The default 17 in getInt is never used because the key is known to exist; a stored value
        // of 0 or less is replaced by 17 instead. setProgress clamps to the bar's range and fires
        // onProgressChanged, and the label then shows the stored number even if the bar clamped
        // it.
        if (mSettings.contains(APP_PREFERENCES_VIEWZOOM)) {
            // Получаем число из настроек
            intZoom = mSettings.getInt(APP_PREFERENCES_VIEWZOOM, 17);
            // Выводим на экран данные из настроек
            if(intZoom > 0){
                seekBar.setProgress(intZoom);
                textView.setText(Integer.toString(intZoom));
            }
            else {
                seekBar.setProgress(17);
                textView.setText(Integer.toString(17));
            }
        }



        // The activity itself handles the OK button, in onClick.
        button.setOnClickListener(this);

        RadioGroup radGrp = (RadioGroup)findViewById(R.id.radios);

        int selectedId = radGrp.getCheckedRadioButtonId();

        // The listener has no cases, so selection changes take effect only when onClick reads the
        // buttons.
        radGrp. setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch(checkedId){
                }
            }
        });
    }
    @Override
    public void onClick(View v) {
        boolean chGlub = checkboxGlub.isChecked();
        boolean chFish = checkboxFish.isChecked();
        boolean chHotel = checkboxHotel.isChecked();
        boolean radMap = RadioBMap.isChecked();
        boolean radSput = RadioBSput.isChecked();

        Integer seek = seekBar.getProgress();
        if(seek == 0)
            seek = 1;

        // The index order is fixed: 0 checkboxGlub, 1 checkboxFish, 2 checkboxHotel, 3 RadioBMap,
        // 4 RadioBSput; the receiver must use the same positions.
        boolean[] ArraySetting = new boolean[5];
        int[] ArrayIntSetting = new int[1];

        ArraySetting[0] = chGlub;
        ArraySetting[1] = chFish;
        ArraySetting[2] = chHotel;
        ArraySetting[3] = radMap;
        ArraySetting[4] = radSput;

        ArrayIntSetting[0] = seek;

        // удобнее редактировать с помощью вспомогательного класса Editor
        SharedPreferences.Editor editor = mSettings.edit();
        editor.putInt(APP_PREFERENCES_VIEWZOOM, seek);
        editor.apply();

        editor.putBoolean(APP_PREFERENCES_VIEWGLUBINA, chGlub);
        editor.apply(); // Подтверждаем изменения
        editor.putBoolean(APP_PREFERENCES_VIEWFISH, chFish);
        editor.apply(); // Подтверждаем изменения
        editor.putBoolean(APP_PREFERENCES_VIEWHOTEL, chHotel);
        editor.apply(); // Подтверждаем изменения
        editor.putBoolean(APP_PREFERENCES_VIEWMAP, radMap);
        editor.apply(); // Подтверждаем изменения
        editor.putBoolean(APP_PREFERENCES_VIEWSPUTNIK, radSput);
        editor.apply(); // Подтверждаем изменения
        // Always true, marking that the settings have been saved at least once.
        editor.putBoolean(APP_PREFERENCES_FIRST, true);
        editor.apply(); // Подтверждаем изменения

        // The extras are keyed EXTRA_TEXT and EXTRA_INT and go back with RESULT_OK once finish
        // closes this screen.
        Bundle bundle = new Bundle();
        bundle.putBooleanArray("EXTRA_TEXT", ArraySetting);
        bundle.putIntArray("EXTRA_INT", ArrayIntSetting);
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch(view.getId()) {
        }
    }
}
