/*
 * Spell-check listener that appends each reported error event in order. getEvents hands out the
 * live list, and clearEvents replaces it with a new one, so a list returned earlier keeps its old
 * events.
 */
package asi.edmsapi;

import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellCheckListener;

import java.util.LinkedList;
import java.util.List;

public class SpellErrorCollector implements SpellCheckListener {

	@SuppressWarnings("unchecked")
	private List events = new LinkedList();

	@SuppressWarnings("unchecked")
	public void spellingError(SpellCheckEvent pEvent) {
		events.add(pEvent);
	}

	@SuppressWarnings("unchecked")
	public List getEvents() {
		return events;
	}

	@SuppressWarnings("unchecked")
	public void clearEvents() {
		events = new LinkedList();
	}
}
