/*
 * Gathers the str attribute of each item element, upper-cased, into WordEntry objects in document
 * order, keeping only the first occurrence of each word.
 */
package remote.config;

import model.WordEntry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class WordListHandler extends DefaultHandler
{
		private List	items;
		private Set	set;
		
		List getItems()
		{
			return items;
		}
		
		@Override
	public void startDocument()
		{
			items=new ArrayList();
			set=new HashSet();
		}
		
		@Override
	public void startElement(String uri, String name, String qName, Attributes attributes)
		{
			WordEntry entry;
			if(qName.equalsIgnoreCase("item"))
			{
				String word=attributes.getValue("str").toUpperCase();
				// The index is the count of words kept so far: "cat", "CAT", "dog" give CAT at
				// index 0 and DOG at index 1.
				entry=new WordEntry(items.size(),word);
				if(set.add(word))
					items.add(entry);
			}
		}
}
