/*
 * Shows the translations stored in the local database as an expandable list grouped by language,
 * and deletes a translation when its row is tapped. onCreate first calls fillRowData, which reads
 * every row into the main map keyed by the language column. It then turns that map into matching
 * group and child lists for a SimpleExpandableListAdapter. Each group label comes from looking up
 * the language key in the map returned by Languages.getInverseLanguages. A child click blanks that
 * row's text in the adapter and deletes the database row by its id. Exceptions in both methods are
 * reported through FlurryAgent instead of being rethrown.
 */
package com.gs;

import android.app.ExpandableListActivity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Translations extends ExpandableListActivity {

    public static final String TEXT = "text";
    public static final String GROUP = "language";
    public static final String KEY = "id";

    SimpleExpandableListAdapter mAdapter;

    /**
     * Maps each language value from the database to a list of HashMaps holding "id" and "text"; it
     * is created and filled by fillRowData.
     */
    HashMap<String, ArrayList> main;
    TreeMap<String, String> languages;

    public void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop, so the analytics session covers the time the activity
        // is started.
        FlurryAgent.onStartSession(getApplicationContext(),
                "YOUR_FLURRY_API_KEY");
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getApplicationContext());
    }
    
    
    public void onCreate(Bundle savedInstanceState) {
       
    	try {
        	super.onCreate(savedInstanceState);
	
	        // A language key with no entry here gives a null group label.
	        TreeMap<String, String> languages = Languages.getInverseLanguages(this
	                .getApplicationContext());
	
	        List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
	        List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
	
	        // Must run before main is read below, because fillRowData is what creates main.
	        fillRowData();
	
	        Set<String> dblanguages = main.keySet();
	        Iterator<String> it = dblanguages.iterator();
	
	        // With no rows, a single placeholder group with one blank child whose id is "0" is
	        // shown instead of an empty list.
	        if (main.size() > 0) {
	            while (it.hasNext()) {
		
	                // Fill the grouping
	                Map<String, String> curGroupMap = new HashMap<String, String>();
		
	                String language = it.next();
	
	                // groupData and childData are appended in step, so index i of each refers to
	                // the same language; group order follows the HashMap's iteration order, not
	                // the label order.
	                curGroupMap.put(GROUP, languages.get(language));
		
	                groupData.add(curGroupMap);
		
	                // Fill the translations
	                ArrayList hlanguage = main.get(language);
		
	                Iterator ith = hlanguage.iterator();
		
	                List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		
	                while (ith.hasNext()) {
	                    HashMap element = (HashMap) ith.next();
			
	                    Map<String, String> curChildMap = new HashMap<String, String>();
	                    curChildMap.put(TEXT, (String) element.get("text"));
	                    // The id was stored as an Integer, and it is turned into a String so the
	                    // adapter can bind it; onChildClick parses it back.
	                    curChildMap.put(KEY, element.get("id").toString());
		
	                    children.add(curChildMap);
	                }
		
	                childData.add(children);
	            }
	
	        } else {
	            // Fill the grouping
	            Map<String, String> curGroupMap = new HashMap<String, String>();
	            curGroupMap.put(GROUP, getString(R.string.no_stored_translations));
	            groupData.add(curGroupMap);
		
	            List<Map<String, String>> children = new ArrayList<Map<String, String>>();
		
	            Map<String, String> curChildMap = new HashMap<String, String>();
	            curChildMap.put(TEXT, " ");
	            curChildMap.put(KEY, "0");
		
	            children.add(curChildMap);
	            childData.add(children);
	        }
	
	        // Group rows bind GROUP to text1, while child rows in translation_row bind TEXT to
	        // text1 and KEY to text2.
	        mAdapter = new SimpleExpandableListAdapter(this, groupData,
	                android.R.layout.simple_expandable_list_item_1,
	                new String[] { GROUP }, new int[] { android.R.id.text1 },
	                childData, R.layout.translation_row, new String[] { TEXT,
	                        KEY }, new int[] { android.R.id.text1,
	                        android.R.id.text2 });
	
	        setListAdapter(mAdapter);
	
	        ExpandableListView list = getExpandableListView();
	        
	        list.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
						int groupPosition, int childPosition, long id) {
					// getChild returns the same map that was placed in childData, so writing
					// "text" into it changes what the row shows once the adapter is notified.
					HashMap o = (HashMap) mAdapter.getChild(groupPosition, childPosition);
					Toast.makeText(getApplicationContext(), "Deleted: " + o.get(TEXT), Toast.LENGTH_LONG).show();
					
					((Map) mAdapter.getChild(groupPosition, childPosition)).put("text", "");
					mAdapter.notifyDataSetChanged();
					mAdapter.notifyDataSetInvalidated();
					
					DbAdapter db = new DbAdapter(getApplicationContext(), true);
			        db.open();
			        // Parses the KEY string back into the _id value that fillRowData read.
			        db.delete(Integer.parseInt((String) o.get(KEY)));
			        db.close();
			        
					// Returning false leaves the click unconsumed.
					return false;
				}
	        	
	        });
	        
    	}catch (Exception e) {
    		// A failure anywhere in setup is only reported, so the activity keeps whatever it had
    		// built so far.
    		FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
        }
    }

    /**
     * Reads every row from fetchAll and stores, for each one, its _id under "id" and its source
     * column under "text".
     */
    private void fillRowData() {
    	
        DbAdapter db = new DbAdapter(getApplicationContext(), true);
        db.open();

        Cursor c = db.fetchAll();
        main = new HashMap<String, ArrayList>();
        
        try {
	
	        Integer rowid = c.getColumnIndex("_id");
	        Integer text = c.getColumnIndex("source");
	        Integer language = c.getColumnIndex("language");
	
	        ArrayList alanguages = new ArrayList();
	
	        if (c != null) {
	            c.moveToFirst();
	
	            // On an empty cursor moveToFirst fails and isFirst is false, so the loop is
	            // skipped and main stays empty.
	            if (c.isFirst()) {
	
	                do {
	                    int id = c.getInt(rowid);
	                    String l = c.getString(language);
	                    String t = c.getString(text);
			
	                    // A new list is created and registered the first time a language value
	                    // appears.
	                    if (!main.containsKey(l)) {
	                        alanguages = new ArrayList();
	                        main.put(l, alanguages);
	                    }
			
	                    HashMap row = new HashMap();
			
	                    row.put("id", id);
	                    row.put("text", t);
			
	                    alanguages.add(row);
			
	                    // Logs the whole map after every row, so the output grows with the row
	                    // count.
	                    Log.d("languages", main.toString());
	
	                } while (c.moveToNext());
	            }
	            c.close();
	        }
	
	        db.close();
        }catch (Exception e) {
        	FlurryAgent.onError("Unexpected", Utils.getStackTrace(e), e.getMessage());
        }
    }

}
