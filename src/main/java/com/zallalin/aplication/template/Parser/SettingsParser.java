/*
 * Parses the settings.xml asset with SAX and fills the Constants singleton. Each font element adds
 * a Font and each link element adds a Link built from its attributes. Every element except the
 * root settings element stores its text under its local name. loadSettings clears the font and
 * link lists and then runs the parse with this handler.
 */
package com.zallalin.aplication.template.Parser;

import android.content.Context;

import com.zallalin.aplication.template.Helpers.Constants;
import com.zallalin.aplication.template.Helpers.Font;
import com.zallalin.aplication.template.Helpers.Link;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler {
	
	StringBuffer currentValue = null;
	boolean isAspectIn = false;
	boolean isTrashAlredyHere = false;
	
	Context context;
	
	public SettingsParser(Context context) {
		super();
		this.context = context;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// A new buffer at every start tag means a parent element's stored value holds only the
		// text read since its last child began.
		currentValue = new StringBuffer();
		int attrLen = attributes.getLength();
		if(!localName.equals("figures")){
			if(localName.equals("font")){
				String fName = "";
				// A Font is added when the file attribute is read, using the name seen so far; if
				// file comes before name, the font's name is "".
				for(int i = 0;i < attrLen; i++){
					String attrName = attributes.getQName(i);
					if(attrName.equals("name")){
						fName = attributes.getValue(i);
					}else if(attrName.equals("file")){
						String fPath = attributes.getValue(i);
						Font f = new Font(fName, fPath);
                        Constants.getInstance().getFonts().add(f);
					}
				}
			}
			// As with fonts, file must come after name and path, or the Link gets "" for them.
			if(localName.equals("link")){
				String lPath = "";
				String lName = "";
				for(int i = 0; i < attrLen;i++){
					String attrName = attributes.getQName(i);
					if(attrName.equals("name")){
						lName = attributes.getValue(i);
					}else if(attrName.equals("path")){
						lPath = attributes.getValue(i);
					}else if(attrName.equals("file")){
						String lLogo = attributes.getValue(i);
						Link l = new Link(lName, lPath, lLogo);
                        Constants.getInstance().getLinks().add(l);
					}
				}
			}
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Every element, figures included, is stored by local name; a repeated name is passed to
		// putValue again.
		if(!localName.equals("settings")){
            Constants.getInstance().putValue(localName, currentValue.toString());
		}
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		currentValue.append(ch, start, length);
	}
	
	public void loadSettings() throws Exception{
		// LoadingActivity parses again on every onCreate, so the lists are refilled, not appended to.
		Constants.getInstance().getFonts().clear();
		Constants.getInstance().getLinks().clear();
		try{
		        SAXParserFactory spf = SAXParserFactory.newInstance();
		        SAXParser sp = spf.newSAXParser();
		        // ParserAdapter wraps the SAX1 parser as an XMLReader with namespace processing
		        // on, which supplies the localName values the handler compares.
		        ParserAdapter adapter = new ParserAdapter(sp.getParser());

		        adapter.setContentHandler(this);
		        InputSource s = new InputSource(context.getResources().getAssets().open("settings.xml"));
                // Forces UTF-8 decoding instead of relying on detection from the stream.
                s.setEncoding("UTF-8");
		        adapter.parse(s);
			}catch(Exception err){
				throw(err);
			}
	}
}
