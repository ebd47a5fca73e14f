/*
 * Contract for a store of comps: it takes comp and direction lists, serves comps by position or as
 * a paged list nearest a location, and supports adding, removing, clearing and refreshing entries.
 */
package app.comps2;

import android.location.Location;

import com.mirabex.al_classes.types.Mobi_Comps;
import com.mirabex.al_classes.types.Mobi_CompsComDirections;

import java.util.ArrayList;

import androidx.paging.PagedList;

public interface CompStore {
	void setComps(ArrayList<Mobi_Comps> comps);
	PagedList<Mobi_Comps> findNearestComp(int page, int pageSize, Location geoPos);
	void setDirections(ArrayList<Mobi_CompsComDirections> directions);
	Mobi_Comps get(int position);
	void clear();
	void addComp(String comp_Name, int comp_Id);
	void refresh();
	void removeComp(int comp_Id);
}
