/*
 * Lists the messages in the device's SMS inbox, one row per message with sender, body and date,
 * and returns the body of the tapped message to the calling activity. onCreate fills a Vector of
 * RowData through fillRowData and then hands that list to CustomAdapter. The adapter's getView
 * inflates a row view or reuses one, and fills it through a ViewHolder kept in the view's tag. The
 * sender shown is the contact name when the message names a contact that can be looked up;
 * otherwise it is the raw address. Analytics events, and a session opened in onStart and closed in
 * onStop, go through FlurryAgent.
 */
package com.gs;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Vector;

public class CustomList  extends ListActivity {
	
	
	
      /**
       * getView uses this to inflate rows. It is assigned in onCreate before setListAdapter, so
       * getView never sees it unset.
       */
      private LayoutInflater mInflater;
      /**
       * The list is shared with the adapter by reference. fillRowData adds every row before the
       * adapter is built, so the adapter holds the whole inbox from the start.
       */
      private Vector<RowData> data;
      
      
      

      /** Called when the activity is first created. */
      @Override
      public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.sms_list);
            
        
            // Inflate your view
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Generate your data
            data = new Vector<RowData>();
            // Must run before the adapter is created, because the adapter is built over this
            // already filled list.
            fillRowData();
            
            // Create custom adapter for your ListView
            CustomAdapter adapter = new CustomAdapter(this, R.layout.sms_row, R.id.item, data);
            // Set the ListView adapter
            setListAdapter(adapter);
            // Typed text goes through ArrayAdapter's filter, which compares it with
            // RowData.toString. Sender, body and date can all match.
            getListView().setTextFilterEnabled(true);
          FlurryAgent.onEvent("CustomList open");

      }
      @Override
 	  public void onStart() {
 	    super.onStart();
 	    // Opens an analytics session that onEndSession in onStop closes, so each visible period of
 	    // the activity counts as one session.
 	    FlurryAgent.onStartSession(getApplicationContext(), "YOUR_FLURRY_API_KEY");
 	  }

 	  @Override
 	  public void onStop() {
 	    super.onStop();
 	    FlurryAgent.onEndSession(getApplicationContext());
 	  }

      /**
       * Get Cursor of inbox and fill list
       */
      private void fillRowData(){
    	  
		Uri uriSms = Uri.parse("content://sms/inbox");  
		// Queries the inbox provider for all columns with no selection. A null cursor skips
		// loading and leaves the list empty.
		Cursor c= getContentResolver().query(uriSms, null,null,null,null);
		if(c != null)
        {
            int address = c.getColumnIndex( "address" );
            int person = c.getColumnIndex( "person" );
            int body = c.getColumnIndex( "body" );
            int date = c.getColumnIndex( "date" );
            // On an empty cursor moveToFirst fails and isFirst is false, so the do-while below is
            // skipped instead of reading a row that does not exist.
            c.moveToFirst();
      
           if(c.isFirst())
           {
               do
               {
            	   String personValue;
            	   String personId = c.getString(person);
            	   // A null person column means the message has no linked contact, so the sender
            	   // address is shown instead.
            	   if(personId == null){
            		   personValue = c.getString(address);
            	   }
            	   else{
                	   try {
                		   Uri personUri = Uri.withAppendedPath(Contacts.People.CONTENT_URI, personId);
                		   // Looks up the contact by appending the person id to the people URI.
                		   // managedQuery ties this cursor to the activity's lifecycle, which is
                		   // why it is not closed here.
                		   Cursor cur = managedQuery(personUri, null, null, null, null);
                   		   int name = cur.getColumnIndex(Contacts.People.NAME);
                   		   if(cur.moveToFirst()){
                   			personValue = cur.getString(name);
                   		   }
                   		   else{
                      		   personValue = c.getString(address);
                   		   }
               		   }
               		   catch(Exception e) 
               		   {
               			 // Any failure in the contact lookup falls back to the address, so one row
               			 // that fails does not stop the loading loop.
               			 personValue = c.getString(address);   
               		   }
                   	  
            	   }
            	   
                   String bodyValue = c.getString(body);
                   // The date column is read as milliseconds since the epoch and formatted as a
                   // medium date in the default locale, dropping the time. For example, 86400000
                   // gives the day after the epoch.
                   Long time = c.getLong(date);
                   Date d=new Date(time);
                   DateFormat df= DateFormat.getDateInstance(DateFormat.MEDIUM);
                   String dateValue = df.format(d);
                   RowData rd = new RowData(personValue, bodyValue, dateValue);
                   data.add(rd);
              }while(c.moveToNext());
           }
           // Reached only when the query returned a cursor, and it runs after every row has been
           // copied into data.
           c.close();
        }
		
      }


      /**
       * React to item touch
       */
      @Override
      public void onListItemClick(ListView parent, View v, int position, long id) {
            CustomAdapter adapter = (CustomAdapter) parent.getAdapter();
            
            RowData row = adapter.getItem(position);
            
            
            FlurryAgent.onEvent("CustomList itemclick");
            
            // The tapped body is sent back as the Intent's action string, so the caller reads it
            // with getAction on the result, not from an extra.
            Intent i = (new Intent()).setAction(row.mBody);
            setResult(RESULT_OK, i);
            // Closes the list as soon as a message is chosen, and the result goes to the activity
            // that started this one for a result.
            finish();

      }

      /**
       * Hold the content of a row item
       */
      private class RowData {
            /**
             * getView and onListItemClick read these fields directly. All three are display
             * strings built in fillRowData.
             */
            protected String mPerson;
            protected String mBody;
            protected String mDate;
           

            RowData(String person, String body, String date) {
                  mPerson = person;
                  mBody = body;
                  mDate = date;
            }

            @Override
            public String toString() {
                  // Joins the three fields with spaces, giving the string the adapter's text
                  // filter matches against.
                  return mPerson + " " + mBody + " " + mDate;
            }
            
      }
      
      /**
       * Adapter for an item row
       */
      private class CustomAdapter extends ArrayAdapter<RowData>{

            public CustomAdapter(Context context, int resource,
                              int textViewResourceId, List<RowData> objects) {
                  // The objects list is the activity's data itself, so the adapter shows and
                  // filters the rows fillRowData added.
                  super(context, resource, textViewResourceId, objects);
                  
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                  // We need to get the best view (re-used if possible) and then
                  // retrieve its corresponding ViewHolder, which optimizes lookup efficiency
                  RowData rowData = getItem(position);
                  View row = convertView;
                  ViewHolder holder;
                  // A null convertView means there is no recycled row. One is inflated and given a
                  // new holder as its tag, so later reuses of this view skip the id lookups.
                  if(row == null) {
                        // Inflate the view
                        row = mInflater.inflate(R.layout.sms_row, null);
                        holder = new ViewHolder(row);
                        row.setTag(holder);
                  }
                  else {
                        holder = (ViewHolder) row.getTag();
                        
                  }
                  
                  // Retrieve the TextViews
                  
                  TextView person = holder.getPerson();
                  person.setText(rowData.mPerson);
                  TextView body = holder.getBody();
                  body.setText(rowData.mBody);
                  // The body variable is reused for the date view; each view gets the matching
                  // RowData field.
                  body = holder.getDate();
                  body.setText(rowData.mDate);
                  return row;
            }
      }
      
      /**
       * Class that holds a row item
       */
      private class ViewHolder {
            /**
             * Each view reference starts as null, is looked up the first time it is asked for, and
             * is then cached for later binds of the same row view.
             */
            private TextView person;
            private TextView body;
            private TextView date = null;
            
            
            private View mRow;
            public ViewHolder(View row) {
                  // A holder is made for, and only looks inside, the one row view it is stored on
                  // as a tag.
                  mRow = row;
                  
            }
            public TextView getPerson() {
                  if(null == person) {
                        person = (TextView) mRow.findViewById(R.id.person);
                  }
                  return person;
            }
            public TextView getBody() {
                  if(null == body) {
                        body = (TextView) mRow.findViewById(R.id.body);
                  }
                  return body;
            }
            public TextView getDate() {
                  if(null == date) {
                        date = (TextView) mRow.findViewById(R.id.date);
                  }
                  return date;
            }
           
      }
      

}
