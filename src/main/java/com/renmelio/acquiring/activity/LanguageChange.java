/*
 * Lets the user choose an interface language from a list passed in the intent, then applies it,
 * stores it and moves on to the next screen. A tap changes the application locale, saves it to
 * preferences and updates LocaleHolder. It then either reloads the base dictionary in the new
 * language or repeats login. This activity is passed to UtilRequest as the GetBaseDictionaryAnswer
 * callback, and response() opens bank selection or the card-reader screen depending on a config
 * flag. markBegin, read from the "Language" extra, chooses between the reload and re-login paths
 * and also turns session control off.
 */
package com.renmelio.acquiring.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renmelio.acquiring.AcquiringApplication;
import com.renmelio.acquiring.BaseAppUtils;
import com.renmelio.acquiring.R;
import com.renmelio.acquiring.adapter.LanguageAdapter;
import com.renmelio.acquiring.dictionary.interfaces.GetBaseDictionaryAnswer;
import com.renmelio.acquiring.dictionary.util.UtilRequest;
import com.renmelio.acquiring.network.response.objects.SupportLangs;
import com.renmelio.acquiring.network.util.LocaleHolder;

import java.util.ArrayList;
import java.util.List;

public class LanguageChange extends MasterForm implements
		AdapterView.OnItemClickListener, GetBaseDictionaryAnswer {

	private LanguageAdapter languageAdapter;
	private ListView list;
	private SharedPreferences settings = null;
	private List<SupportLangs> supportLangs;
	/**
	 * True when the screen is opened as a standalone language step ("Language" extra): session
	 * control is disabled and a tap reloads the dictionary instead of logging in again.
	 */
	private boolean markBegin = false;
	private UtilRequest utilRequest;

	public static final String PARAMETER_LIST_SUPPORT_LANGS = "com.renmelio.acquiring.activity.LanguageChange.supportLangs";
	


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			markBegin = extras.getBoolean("Language");
			// supportLangs comes only from this extra; if it is absent or empty, no adapter is
			// attached, the list shows no rows, and onItemClick can never fire.
			supportLangs=(ArrayList<SupportLangs>) extras.getSerializable(PARAMETER_LIST_SUPPORT_LANGS);
		}
		if(markBegin){
			sessionFlag = false;
		}

		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.language);
		
		utilRequest = new UtilRequest(this,pd);
		lblCaption.setText(getString(R.string.select_language));
		imgBack.setVisibility(View.VISIBLE);
		settings = context.getSharedPreferences("PREFS", 0);
		list = (ListView) findViewById(R.id.list);
		
		if(supportLangs!=null && supportLangs.size()>0){
			languageAdapter = new LanguageAdapter(context,
					supportLangs);
			list.setAdapter(languageAdapter);
		}

		list.setOnItemClickListener(this);
	}

	/**
	 * Сохранить выбранный язык.
	 * @param locateID ID языка.
	 */
	private void saveLocate(String locateID){
		if (settings != null) {
			if (locateID != null) {
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("Lang", locateID);
				editor.putBoolean("FirstLaunch", false);
				editor.commit();
			}
		}
	}

	/**
	 * Выбор и старт следующего Activity <br/>
	 * Если включен выбор банка, то открываем выбор банка.
	 * Если нет, то выбираем необходимое нам <br/> {@link #getIntentLanguage()}
	 */
	private void selectActivity() {
		
		Intent cardActivity;

		// The selectBank config flag routes to SelectBank; otherwise the target comes from
		// getIntentLanguage, which a subclass can override to send the user elsewhere.
		if(BaseAppUtils.getBoolValue("selectBank")){
			cardActivity = new Intent(context,
					BaseAppUtils.getExtendedClass(SelectBank.class));
		} else {
			cardActivity = getIntentLanguage();
		}
				
		// Either target is started with SessionControl=false, and finish() removes this screen
		// from the back stack.
		cardActivity.putExtra("SessionControl", false);
		startActivity(cardActivity);
		finish();
			
	}

	public Intent getIntentLanguage() {
		return new Intent(context,
					BaseAppUtils.getExtendedClass(GetReader.class));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes supportLangs directly because the same list backs the adapter; the
		// locale is changed only when it differs, but it is saved and pushed to LocaleHolder every
		// time.
		String languageISO = supportLangs.get(position).getContent();

		if (!AcquiringApplication.localeStr.equals(languageISO)) {
			AcquiringApplication.changeLocale(languageISO);
		}

		saveLocate(languageISO);

		AcquiringApplication.localeStr = languageISO;
		LocaleHolder.setLanguage(languageISO);

		//если отдельный запрос языка
		if(markBegin){
			//Если словарь загружен
			if (AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo() != null) {
				utilRequest.requestGetBaseDictionary(this,
						AcquiringApplication.app.getDictionaryFullAppCycle().getDictionaryInfo()
								.getDicLocalName(), LocaleHolder.getLanguage());
			} else {
				response();
			}
		} else {
			//иначе нам требуется снова авторизоваться
			utilRequest.requestLogin();
		}
		
		// Redraws the rows so that they reflect the new choice.
		languageAdapter.notifyDataSetChanged();
	}

	@Override
	public void response() {
		// После всех ответов
		selectActivity();
	}

	@Override
	public String getNamePathError() {
		return null;
	}
}
