/*
 * Keeps one search-word string in the private "sp_search" preference file through a lazily created
 * singleton. Each save replaces the previous value, and reads return "" when nothing was saved.
 */
package com.alritro.nest.search.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPSearchUtil {
    private static String FILE_NAME_SEARCH="sp_search";
    private static String KEY_SEARCH_WORD="key_search_word";
    private static SharedPreferences sp;
    private static SPSearchUtil spSearchUtil;
    private Context context;
    private SPSearchUtil(Context context){
        this.context=context;
    }
    public static SPSearchUtil getInstance(Context context){
        // The instance and preferences are rebuilt only when one is missing; later calls ignore
        // the passed context.
        if(spSearchUtil==null||sp==null){
            spSearchUtil=new SPSearchUtil(context);
            sp=context.getSharedPreferences(FILE_NAME_SEARCH, Context.MODE_PRIVATE);
        }
        return spSearchUtil;
    }
    public void setSearchWords(String word){
        sp.edit().putString(KEY_SEARCH_WORD, word).apply();
    }
    public String getSearchWords(){
        String word=sp.getString(KEY_SEARCH_WORD,"");
        return word;
    }
}
