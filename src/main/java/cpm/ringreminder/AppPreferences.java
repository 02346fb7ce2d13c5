/*
 * Shows the settings screen, where the insert_date and insert_hour entries each open DateSelector
 * in Date or Time mode and close this screen. DateSelector starts this screen again afterwards.
 * onCreate therefore re-reads cfgDay, cfgMonth, cfgYear, cfgHour and cfgMinute each time and shows
 * them as the two summaries.
 */
package cpm.ringreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

public class AppPreferences extends PreferenceActivity

{ 

@Override 

protected void onCreate(Bundle savedInstanceState) 
{ 
super.onCreate(savedInstanceState); 

addPreferencesFromResource(R.layout.preferences); 

Preference myPref = findPreference("insert_date");

myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

@Override
public boolean onPreferenceClick(Preference preference) {
    Intent testIntent = new Intent(getApplicationContext(), DateSelector.class);
    testIntent.putExtra("StartFrom","Date");
    startActivity(testIntent);
    // Finishing here means the new instance that DateSelector launches rebuilds the summaries from
    // the updated preferences.
    finish();
    return true;
}

});

Preference myPref2 = findPreference("insert_hour");

myPref2.setOnPreferenceClickListener(new OnPreferenceClickListener() {

@Override
public boolean onPreferenceClick(Preference preference) {
    Intent testIntent = new Intent(getApplicationContext(), DateSelector.class);
    testIntent.putExtra("StartFrom","Time");
    startActivity(testIntent);
    finish();
    return true;
}

});

SharedPreferences sharedPref = getSharedPreferences(
		"RingReminder", Context.MODE_PRIVATE);
Integer day = sharedPref.getInt("cfgDay",0);
Integer month = sharedPref.getInt("cfgMonth",0);
// cfgMonth is 0-based, so adding 1 shows March as 3. Keys never written read as 0, which gives
// 0/1/0.
month = month+1;
Integer year = sharedPref.getInt("cfgYear",0);
Integer hour = sharedPref.getInt("cfgHour",0);
Integer minute = sharedPref.getInt("cfgMinute",0);
String sMinute;
// Pads single-digit minutes, so hour 9 and minute 5 show as 9:05.
if(minute < 10){
	sMinute = "0"+ minute.toString();
}
else{
	sMinute = minute.toString();
}
Preference pref = findPreference("insert_date"); 
pref.setSummary(day+"/"+month+"/"+year); 
Preference pref2 = findPreference("insert_hour"); 
pref2.setSummary(hour+":"+sMinute); 

} 
}
