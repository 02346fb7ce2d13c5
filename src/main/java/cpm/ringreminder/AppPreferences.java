package cpm.ringreminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import java.util.Calendar;

public class AppPreferences extends PreferenceActivity

{ 

@Override 

protected void onCreate(Bundle savedInstanceState) 
{ 
super.onCreate(savedInstanceState); 

addPreferencesFromResource(R.layout.preferences); 
Calendar calendar = Calendar.getInstance();

Preference myPref = (Preference) findPreference("insert_date");

myPref.setOnPreferenceClickListener(new OnPreferenceClickListener() {

@Override
public boolean onPreferenceClick(Preference preference) {
    Intent testIntent = new Intent(getApplicationContext(), DateSelector.class);
    testIntent.putExtra("StartFrom","Date");
    startActivity(testIntent);
    // Closed here because DateSelector starts a fresh AppPreferences when it is done, and the
    // summaries below are only read in onCreate.
    finish();
    return true;
}

});

Preference myPref2 = (Preference) findPreference("insert_hour");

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
Integer correo = sharedPref.getInt("cfgDay",0);
Integer correo2 = sharedPref.getInt("cfgMonth",0);
// Months are stored 0-based as in Calendar, so add 1 for display, e.g. stored 0 shows as 1.
correo2 = correo2+1;
Integer correo3 = sharedPref.getInt("cfgYear",0);
Integer correo4 = sharedPref.getInt("cfgHour",0);
Integer correo5 = sharedPref.getInt("cfgMinute",0);
String correo51;
// Pads minutes to two digits, 5 becomes "05". The hour is not padded, giving 9:05.
if(correo5 < 10){
	String corre6 = correo5.toString();
	correo51 = "0"+ corre6;
}
else{
	correo51 = correo5.toString();
}
Preference pref = (Preference) findPreference("insert_date"); 
pref.setSummary(correo+"/"+correo2+"/"+correo3); 
Preference pref2 = (Preference) findPreference("insert_hour"); 
pref2.setSummary(correo4+":"+correo51); 

} 
}
