/*
 * Looks up localized text by key and language in an in-memory list of TranslateOrm rows, falling
 * back to Android string resources. setTranslatesData must supply the list and language before any
 * lookup. getLocalizatedText calls getLocalizatedTextFromKey, which on a miss builds a
 * "[key^path]" marker, reports it to the server through UtilRequest and returns the marker.
 */
package com.renmelio.acquiring.dictionary;

import android.app.Activity;

import com.activeandroid.Model;
import com.renmelio.acquiring.activity.MasterForm;
import com.renmelio.acquiring.dictionary.data.TranslateOrm;
import com.renmelio.acquiring.dictionary.util.UtilRequest;
import com.renmelio.acquiring.network.request.objects.StatementTranslate;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;

public class ManagerDictionary {

    private String lang;
    private String localDic;
    private List<Model> translateList;
    private TranslateOrm translateElement;
    private String pathRootError = "";

    public void setTranslatesData(List<Model> langsToLocalize, String localDic, String lang){
        this.translateList = langsToLocalize;
        this.lang = lang;
        this.localDic = localDic;
    }

    /**
     * Busca en todos los objetos (Strings) traducidos el string solicitado.
     *
     * Si no lo encuentra, devuelve el string marcado con la ruta del error
     * y solicita su traduccion.
     *
     * @param findString clave a traducir
     * @return el texto traducido, o "[clave^ruta]" si no fue encontrado
     */
   public String getLocalizatedText(Activity activity, String findString, String pathRoot){
       // The key lookup returns the marker instead of null on a miss, so the resource fallback
       // runs only when a matching entry's content is an empty string.
       String result = getLocalizatedTextFromKey(activity, findString, pathRoot);

       if(result == null || "".equals(result)) {
           result = getLocalizatedTextFromResourses(activity, findString);
       }

       return result;
   }

    public String getLocalizatedText(Activity activity, String findString){
        String result = getLocalizatedTextFromKey(activity, findString, null);

        if(result == null || "".equals(result)) {
            result = getLocalizatedTextFromResourses(activity, findString);
        }

        return result;
    }

    public String getLocalizatedTextFromKey(Activity activity, String findString, String pathRoot) {

        String stringReturn = null;

        TranslateOrm translateElementFound;
        // The probe carries only the key and language; indexOf matches it through
        // TranslateOrm.equals, which ignores content and database identity.
        translateElement = new TranslateOrm();
        translateElement.setVl(findString);
        translateElement.setLang(lang);

        int filterPosition = -1;
        if(translateList!=null && translateList.size()>0){
            filterPosition = translateList.indexOf(translateElement);
        }

        if(filterPosition != -1){
            translateElementFound = (TranslateOrm) translateList.get(filterPosition);
            stringReturn = translateElementFound.getContent();
        }

        // Palabra no encontrada en el diccionario: se marca y se reporta
        if(stringReturn == null){

            // A matching entry whose content is null is also treated as missing. Example: key
            // "btn_ok" with pathRoot "Payment" and pathRootError "Main/" gives
            // "[btn_ok^Main/Payment]".
            stringReturn = "[" + findString + "^";

                if (pathRoot == null) {
                    stringReturn += buildStringPathError(activity);
                }else{
                    stringReturn += buildStringPathError(pathRoot);
                }

            requestErrorTranslate(activity, stringReturn);
        }
        return stringReturn;
    }

    public String getLocalizatedTextFromResourses(Activity activity, String findString) {
        // getIdentifier returns 0 for an unknown name, and getString(0) throws
        // Resources.NotFoundException, so a key absent from both sources ends in an exception.
        return activity.getString(activity.getResources().getIdentifier(findString, "string", activity.getPackageName()));
    }

    /**
     * The activity-based path uses the class name relative to the package and leaves out
     * pathRootError.
     */
    private String buildStringPathError(Activity activity) {

        String pathError = (activity.getLocalClassName() + "]");

        return pathError;
    }

    private String buildStringPathError(String activity) {

        String pathRootErrorAux = pathRootError + activity + "]";

        return pathRootErrorAux;
    }

    private void requestErrorTranslate(Activity activity, String param){
        ArrayList<StatementTranslate> listStatementTranslate = Lists.newArrayList(new StatementTranslate(param));
        // The activity must be a MasterForm, otherwise the cast throws ClassCastException.
        new UtilRequest((MasterForm) activity, null).requestErrorTranslate(lang, listStatementTranslate);
    }

    public void setPathRootError(String pathRootError) {
        // Null is ignored so the prefix stays non-null and "null" never appears inside a marker.
        if (pathRootError != null)
            this.pathRootError = pathRootError;
    }
}
