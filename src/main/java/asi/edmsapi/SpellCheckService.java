/*
 * Spell-checks text with the Jazzy engine against one shared dictionary, loaded from the
 * SpellingCheck.Dictionary file when the singleton is first created. checkText returns one
 * CodeLabel per misspelling, holding its best correction and position. checkEntries checks a list
 * of labelled texts and returns, for each entry, the error count, an escaped copy of the text and
 * all suggestions for each misspelling. Both build a new SpellChecker per call, read the events
 * gathered by a SpellErrorCollector listener, and copy the misspelled word's capitalisation onto
 * suggestions.
 */
package asi.edmsapi;

import asi.edms.data.CodeLabel;
import asi.edms.data.ItemGroup;
import asi.edms.data.NamePair;
import asi.edms.data.ParameterSet;
import asi.utility.AppConfig;
import asi.utility.Logger;

import com.swabunga.spell.engine.SpellDictionary;
import com.swabunga.spell.engine.SpellDictionaryHashMap;
import com.swabunga.spell.engine.Word;
import com.swabunga.spell.event.SpellCheckEvent;
import com.swabunga.spell.event.SpellChecker;
import com.swabunga.spell.event.StringWordTokenizer;
import com.swabunga.spell.event.XMLWordFinder;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.List;

public class SpellCheckService
{
  private static SpellCheckService instance = null;
  private Logger utility = null;
  /**
   * The lock is a String literal, which Java interns, so any code synchronising on the same
   * literal shares this monitor.
   */
  private static String lock = "BLOCK";
  /**
   * loadDictionary sets this static field, and every checker created in checkText and checkEntries
   * reads the same dictionary.
   */
  private static SpellDictionary dictionary = null;

  private SpellCheckService()
  {
    try
    {
      this.utility = Logger.getInstance();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  public static SpellCheckService getInstance() throws Exception{
      // The null check and the dictionary load both run under the lock, so concurrent first calls
      // load the dictionary once.
      synchronized(lock){
          if (instance == null){
              instance = new SpellCheckService();  
              instance.loadDictionary();
          }
      }
      return instance;
  }
  
  private void loadDictionary() throws Exception{
      AppConfig config = AppConfig.getInstance();
      String dictFile = config.getProperty("SpellingCheck.Dictionary");
      FileInputStream file = new FileInputStream(dictFile);
      // An InputStreamReader without a charset reads the dictionary file in the platform default
      // encoding.
      InputStreamReader reader = new InputStreamReader(file);
      dictionary = new SpellDictionaryHashMap(reader);
  }
  
  public List checkText(String text){
      List result = new LinkedList();
      SpellChecker spellChecker = new SpellChecker(dictionary);
      SpellErrorCollector collector = new SpellErrorCollector();
      spellChecker.addSpellCheckListener(collector);
      spellChecker.checkSpelling(new StringWordTokenizer(new XMLWordFinder(text)));
      List wordlist = collector.getEvents();
      collector.clearEvents();
      for ( int i = 0; i < wordlist.size(); i++) {
            SpellCheckEvent event = (SpellCheckEvent) wordlist.get(i);
            CodeLabel code = new CodeLabel();
            String invalidWord = event.getInvalidWord();
            String correctedWord = correctWord(event, invalidWord);
            // The code field holds the event's context position, the label holds the misspelling
            // and the description holds the correction.
            int cnt = event.getWordContextPosition();
            code.setLabel(invalidWord);
            code.setDescription(correctedWord);
            code.setCode(cnt);
            result.add(code);
      }
      return result;
  }
  
  public List checkEntries(List list){
      List result = new LinkedList();
      SpellChecker spellChecker = new SpellChecker(dictionary);
      SpellErrorCollector collector = new SpellErrorCollector();
      spellChecker.addSpellCheckListener(collector);
      for ( int cnt = 0; cnt < list.size(); cnt++){
          NamePair pair = (NamePair)list.get(cnt);
          String text = pair.getSecond();
          String label = pair.getFirst();
          spellChecker.checkSpelling(new StringWordTokenizer(new XMLWordFinder(text)));
          List wordlist = collector.getEvents();
          // One checker and one collector are reused across all entries, and the collector is
          // cleared after each entry's events are read.
          collector.clearEvents();
          int errorCount = wordlist.size();
          // Single quotes become \' and CRLF pairs become the literal characters \r\n, so "it's"
          // is returned as "it\'s", while a bare \n is left unchanged. Positions refer to the
          // unescaped text, because checking runs before this step.
          text = text.replaceAll("'", "\\\\'").replaceAll("\r\n","\\\\r\\\\n");

          //check for each invalid word
          List items = new LinkedList();
          for ( int c = 0; c < errorCount; c++) {
                SpellCheckEvent event = (SpellCheckEvent) wordlist.get(c);
                String invalidWord = event.getInvalidWord();
                boolean firstUpper = isCapitalized(invalidWord);
                boolean lastUpper = endsInUpperCase(invalidWord, firstUpper);
                List suggestions = event.getSuggestions();
                List values = new LinkedList();
                for(int i = 0; i < suggestions.size(); i++){
                    Word word = (Word) suggestions.get(i);
                    String value = formatSuggestion(word,lastUpper,firstUpper);
                    values.add(value);
                }
                ItemGroup group = new ItemGroup();
                group.setLabel(invalidWord.replaceAll("'", "\\\\'"));
                group.setCount(event.getWordContextPosition());
                group.setItems(values);
                items.add(group);
          }
          ParameterSet pset = new ParameterSet();
          pset.setLabel(label);
          pset.setCount(errorCount);
          pset.setValue(text);
          pset.setEntries(items);
          result.add(pset);
      }
      return result;
  }

  /**
   * All caps takes precedence over a leading capital. For the misspelling "TEH", the suggestion
   * "the" becomes "THE"; for "Teh" it becomes "The". Quotes are escaped in both cases.
   */
  private String formatSuggestion(Word word, boolean lastUpper, boolean firstUpper){
        String value = word.toString().replaceAll("'", "\\\\'");
        if(lastUpper){
            value = value.toUpperCase();
        }
        else if(firstUpper){
            StringBuffer sb = new StringBuffer();
            sb.append(value.substring(0,1).toUpperCase());
            sb.append(value.substring(1));
            value = sb.toString();
        }
        return value;
  }
  
  private String correctWord(SpellCheckEvent event, String invalidWord){
        String correctedWord = invalidWord;
        boolean firstUpper = isCapitalized(invalidWord);
        boolean lastUpper = endsInUpperCase(invalidWord, firstUpper); 
        List suggestions = event.getSuggestions();
        // With no suggestions, the misspelling is returned unchanged. Otherwise only the first
        // suggestion is used, cased as in formatSuggestion but without quote escaping.
        if ( suggestions.size() > 0 ) {
            Word word = (Word) suggestions.get(0);
            correctedWord = word.toString();
            if(lastUpper){
                correctedWord = correctedWord.toUpperCase();
            }
            else if(firstUpper){
                StringBuffer sb = new StringBuffer();
                sb.append(correctedWord.substring(0,1).toUpperCase());
                sb.append(correctedWord.substring(1));
                correctedWord = sb.toString();
            }
        }
        return correctedWord;
  }
  
  /**
   * Non-letters count as capitalised because they equal their upper-case form, so "2nd" is treated
   * as capitalised. An empty string makes substring throw.
   */
  private boolean isCapitalized(String input){
      String first = input.substring(0,1);
      return first.equals(first.toUpperCase());
  }
  
  /**
   * The result is true only when the first character also counts as upper case, so "teH" gives
   * false and "TEH" gives true. A one-letter capital such as "I" passes both checks.
   */
  private boolean endsInUpperCase(String input, boolean firstUpper){
      String last = input.substring(input.length()-1);
      return  firstUpper && last.equals(last.toUpperCase());
  }
}
