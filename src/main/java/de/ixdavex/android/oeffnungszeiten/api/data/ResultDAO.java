/*
 * Root of the XML reply read by Simple XML: an entries element that wraps the list of entry
 * records.
 */
package de.ixdavex.android.oeffnungszeiten.api.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "result")
public class ResultDAO {

	@ElementList(name = "entries")
	public List<EntryDAO> entries;
}
