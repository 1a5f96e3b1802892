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
		
		List getItems()
		{
			return items;
		}
		
		@Override
	public void startDocument()
		{
			items=new ArrayList();
		}
		
		@Override
	public void startElement(String uri, String name, String qName, Attributes attributes)
		{
			Set set=new HashSet();
			WordEntry entry;
			if(qName.equalsIgnoreCase("item"))
			{
				entry=new WordEntry(items.size(),attributes.getValue("str").toUpperCase());
				if(set.add(entry))
					items.add(entry);
			}
		}
}
