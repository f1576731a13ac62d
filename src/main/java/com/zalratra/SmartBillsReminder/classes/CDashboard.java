/*
 * Keeps the list of dashboard report cards as a JSON array in mJsonDashboard, mirrored under the
 * "Dashboard" key of the config that the owning MainScreenActivity returns. The constructor loads
 * the saved array, or two built-in cards when nothing is saved. Add, update and removeDashboard
 * each change the array and then write the whole array back. getDashboard turns the array into
 * Dashboard objects sorted by their index field. Cards are matched by that stored index, not by
 * their position in the array.
 */
package com.zalratra.SmartBillsReminder.classes;

import android.content.Context;
import android.widget.Toast;

import com.zalratra.SmartBillsReminder.activity.MainScreenActivity;
import com.zalratra.SmartBillsReminder.enumeration.ReportType;
import com.zalratra.SmartBillsReminder.model.Dashboard;
import com.zalratra.yellibbaselibrary.YELTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CDashboard
{
	/**
	 * Must be a MainScreenActivity, because getConfig casts it; every error toast is also shown on
	 * it.
	 */
	private Context			context;
	/**
	 * Null only when the saved text failed to parse; otherwise each element holds accountType,
	 * reportType, graphType, month, graphSize and index.
	 */
	private JSONArray		mJsonDashboard;

	private Context getContext()
	{
		return context;
	}

	private YELTools getConfig()
	{
		return ((MainScreenActivity)getContext()).getConfig();
	}

	/**
	 * Builds two default cards with indices 0 and 1 and returns them as JSON text; on a
	 * JSONException it returns an empty string, which the constructor turns into an empty array.
	 */
	private String getDefaultGraphs()
	{
		JSONArray jsondashboard = new JSONArray();

		JSONObject jsonobj;
		try
		{
			jsonobj = new JSONObject();
			jsonobj.put("accountType", 0);
			jsonobj.put("reportType", ReportType.REPORT_BILLS_VS_PAID.toValue());
			jsonobj.put("graphType", 0);
			jsonobj.put("month", 12);
			jsonobj.put("graphSize", 5);
			jsonobj.put("index", 0);
			jsondashboard.put(jsonobj);

			jsonobj = new JSONObject();
			jsonobj.put("accountType", 0);
			jsonobj.put("reportType", ReportType.REPORT_MONTHLY_DUES.toValue());
			jsonobj.put("graphType", 1);
			jsonobj.put("month", 12);
			jsonobj.put("graphSize", 10);
			jsonobj.put("index", 1);
			jsondashboard.put(jsonobj);
			return jsondashboard.toString();
		}
		catch (JSONException e)
		{
			Toast.makeText(getContext(), "Unable to add dashboard report. " + e.getMessage(), Toast.LENGTH_SHORT).show();
			return "";
		}

	}

	public CDashboard(Context context)
	{
		this.context = context;

		// The default text is built on every construction, even when a saved value exists, because
		// Java evaluates the argument before the call.
		String savedDashboard = getConfig().GetString("Dashboard", getDefaultGraphs());
		try
		{
			if (!savedDashboard.isEmpty())
				mJsonDashboard = new JSONArray(savedDashboard);
			else
				mJsonDashboard = new JSONArray();
		}
		catch (JSONException e)
		{
			// On a parse failure mJsonDashboard stays null, Add, update and removeDashboard
			// then return without doing anything, and getDashboard returns no cards.
			Toast.makeText(getContext(), "Unable to initialise Dashboard. " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Appends a card built from dashboard, ignoring the index it carries, and saves at once.
	 */
	public void Add(Dashboard dashboard)
	{
		if (mJsonDashboard == null)
			return;

		JSONObject jsonobj = new JSONObject();
		try
		{
			jsonobj.put("accountType", dashboard.accountType);
			jsonobj.put("reportType", dashboard.reportType.toValue());
			jsonobj.put("graphType", dashboard.graphType);
			jsonobj.put("month", dashboard.month);
			jsonobj.put("graphSize", dashboard.graphSize);
			// A new entry takes one past the highest stored index, so no two entries share one.
			int index = 0;
			// For stored indices 0 and 3 the loop ends with index 4; for an empty array it stays
			// 0.
			for (int i = 0; i < mJsonDashboard.length(); i++)
				index = Math.max(index, mJsonDashboard.getJSONObject(i).getInt("index") + 1);
			jsonobj.put("index", index);
			mJsonDashboard.put(jsonobj);
			getConfig().setString("Dashboard", mJsonDashboard.toString());
		}
		catch (JSONException e)
		{
			Toast.makeText(getContext(), "Unable to add dashboard report. " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces the first card whose stored index equals dashboard.index, keeping its position; if
	 * none matches, nothing is written.
	 */
	public void update(Dashboard dashboard)
	{
		if (mJsonDashboard == null)
			return;

		JSONObject jsonobj = new JSONObject();
		int pos = -1;

		try
		{
			// Find the position of the update object.
			for (int i = 0; i < mJsonDashboard.length(); i++)
			{
				if (mJsonDashboard.getJSONObject(i).getInt("index") == dashboard.index)
				{
					pos = i;
					break;
				}
			}

			// Update the object
			if (pos >= 0)
			{
				jsonobj.put("accountType", dashboard.accountType);
				jsonobj.put("reportType", dashboard.reportType.toValue());
				jsonobj.put("graphType", dashboard.graphType);
				jsonobj.put("month", dashboard.month);
				jsonobj.put("graphSize", dashboard.graphSize);
				jsonobj.put("index", dashboard.index);

				// put with a position overwrites that slot rather than inserting, so the array
				// length is unchanged.
				mJsonDashboard.put(pos, jsonobj);
				getConfig().setString("Dashboard", mJsonDashboard.toString());
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(getContext(), "Unable to updated dashboard report. " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * index is the card's stored index field, not its array position; an unknown value leaves the
	 * array and config as they were.
	 */
	public void removeDashboard(int index)
	{
		if (mJsonDashboard == null)
			return;

		int pos = -1;

		try
		{
			// Find the position of the object to be remove.
			for (int i = 0; i < mJsonDashboard.length(); i++)
			{
				if (mJsonDashboard.getJSONObject(i).getInt("index") == index)
				{
					pos = i;
					break;
				}
			}

			// Remove the object
			if (pos >= 0)
			{
				// Later elements shift down one position but keep their stored index values, so
				// gaps can appear, and Add still counts past the highest.
				mJsonDashboard.remove(pos);
				getConfig().setString("Dashboard", mJsonDashboard.toString());
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(getContext(), "Unable to remove dashboard report. " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sorts ascending by index through compareTo, which avoids the overflow that subtracting two
	 * ints could give.
	 */
	public class IndexComparator implements Comparator<Dashboard>
	{
		@Override
		public int compare(Dashboard left, Dashboard right)
		{
			return Integer.valueOf(left.index).compareTo(right.index);
		}
	}

	/**
	 * If an element lacks a key, the toast shows, and the cards read before it are still returned,
	 * sorted.
	 */
	public ArrayList<Dashboard> getDashboard()
	{
		ArrayList<Dashboard> array = new ArrayList<>();
		if (mJsonDashboard == null)
			return array;

		try
		{
			for (int i = 0; i < mJsonDashboard.length(); i++)
			{
				Dashboard dashboard = new Dashboard();
				dashboard.index = mJsonDashboard.getJSONObject(i).getInt("index");
				dashboard.accountType = mJsonDashboard.getJSONObject(i).getInt("accountType");
				dashboard.reportType = ReportType.valueOf(mJsonDashboard.getJSONObject(i).getInt("reportType"));
				dashboard.graphType = mJsonDashboard.getJSONObject(i).getInt("graphType");
				dashboard.month = mJsonDashboard.getJSONObject(i).getInt("month");
				dashboard.graphSize = mJsonDashboard.getJSONObject(i).getInt("graphSize");
				array.add(dashboard);
			}
		}
		catch (JSONException e)
		{
			Toast.makeText(getContext(), "Unable to updated dashboard report. " + e.getMessage(), Toast.LENGTH_SHORT).show();
		}

		// Sorting makes the result follow index order whatever order the array holds.
		Collections.sort(array, new IndexComparator()); //Finally sort the array list.

		return array;
	}
}
