package search;

import android.util.Log;

import java.util.Calendar;

final class QueryBuild {
	
	protected static String dayQuery;
	protected static int day;
	protected static int monthQuery;
	
	static protected int timeQuery;
	
	static void setCalendar(Calendar calendar){
		
			// Seconds since midnight: 14:30 gives 14*3600 + 30*60 = 52200.
			timeQuery = timeParameter(calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE));
			dayQuery = weekdayParameter(calendar.get(Calendar.DAY_OF_WEEK));
			// Calendar.MONTH counts from 0, so January becomes 1.
			monthQuery = calendar.get(Calendar.MONTH) + 1;
			day = calendar.get(Calendar.DAY_OF_MONTH);
		Log.d("Query Build",timeQuery+" "+dayQuery+" "+day+" "+monthQuery);
	}
	
	private static int timeParameter(int hour,int minute){
		/**PLEASE NOTE THAT THIS SINGLE MINUTE VALUE IS N0T THE MINUTE AS SEEN ON A CLOCK**/
	
		int hours= hour*3600;
		int minutes = minute*60;
	
		return hours + minutes;
	}
	
	private static String weekdayParameter(int dayOfWeek){
		// Seven-character LIKE pattern with '1' at the weekday and '_' elsewhere. Tuesday (3)
		// gives "__1____".
		char[] pattern = new char[7];
		/******************DAY OF WEEK STARTS WITH 1 = SUNDAY************/
		int i=0;
		while(i<dayOfWeek){
			pattern[i]='_';
			i++;
		}
		pattern[i-1] = '1';
		while(i<pattern.length){
			pattern[i]='_';
			i++;
		}
		
		return String.valueOf(pattern);
	}
}
