package com.tallelor.android.edu.player;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tallelor.android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Opens the lesson database directly from the unzip location, not through the helper's own
 * database file. onCreate and onUpgrade are therefore left empty.
 */
public class DataBaseHelper extends SQLiteOpenHelper {
 
    /**
     * Captured once when the class loads; openDataBase reads the current lesson's location instead.
     */
    public static String DB_PATH = DecompressUtil._unzipLoc;
 
    public static String DB_NAME = XmlParser.lessonDB;	
 
    public SQLiteDatabase myDataBase; 
 
    public static ArrayList<TextBookMenuItem> menuItems;
    
    public final Context myContext;
 
    /**
     * Constructor
     * Keeps a reference to the passed context.
     */
    public DataBaseHelper(Context context) 
    {
    	super(context, DB_NAME, null, 1);
        this.myContext = context;	
    }	
    
    
    /**
     * Opens the database. 
     * @throws SQLException if db open fails
     */
    public SQLiteDatabase openDataBase() throws SQLException 
    {
    	 //Open the database
        String myPath = DecompressUtil._unzipLoc + "/" + XmlParser.lessonDB;
    	// Each public query opens the database here and closes it at the end, replacing the shared
    	// myDataBase field.
    	myDataBase = SQLiteDatabase.openDatabase(myPath, null,SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    	return myDataBase ;
    }
 
    /**
     * Closes the database. 
     * @throws SQLException if db close fails
     */    
    public void closeDataBase() throws SQLException 
    {
    	 // Throws if openDataBase was not called first, because myDataBase is then null.
    	 myDataBase.close();
    	 myDataBase = null;
    }
    
    @Override
	public void onCreate(SQLiteDatabase db) {
    }

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
			
    //menuItem
	public ArrayList<TextBookMenuItem> getMenuItems() 
	{
		SQLiteDatabase myDataBase = openDataBase();
		ArrayList<TextBookMenuItem> menuItems = new ArrayList<TextBookMenuItem>();
		
		Cursor  cursor = myDataBase.rawQuery("SELECT * FROM app_menu", null);
		if(cursor != null) 
		{
			ArrayList <TextBookMenuItem> tmp=new ArrayList<TextBookMenuItem>();
			while (cursor.moveToNext()) 
			{ 
				TextBookMenuItem item = new TextBookMenuItem();
				item.itemId    = cursor.getInt( cursor.getColumnIndex("amid"));
				item.parentId  = cursor.getInt( cursor.getColumnIndex("parentid") );	//parentId   = 0 is top level.
				item.itemOrder = cursor.getInt( cursor.getColumnIndex("amorder") );
				item.itemType  = cursor.getInt( cursor.getColumnIndex("nodetype") );
				item.label     = cursor.getString( cursor.getColumnIndex("amlabel") );
				Log.i("parentId", item.parentId+"");
				Log.i("itemType)", item.itemType+"");
				Log.i("label", item.label+"");
				tmp.add(item);
			}
			// Starts from parentId 0, so rows whose parent chain never reaches 0 are left out of
			// the result.
			sortMenuItems(tmp, menuItems,0,0);
		}
		// Runs outside the null check, so a null cursor would fail here.
		cursor.close();
		closeDataBase();
		// Publishes the same list to both static holders, so changes through one are seen through
		// the other.
		DataBaseHelper.menuItems = menuItems;
		PlayerActivity.menuItems = menuItems;
		return menuItems;
	}
	
	static final Comparator<TextBookMenuItem> ITEM_ORDER = 
			  new Comparator<TextBookMenuItem>() {
			  public int compare(TextBookMenuItem t1, TextBookMenuItem t2) {
				    // Sorts siblings by itemOrder in ascending order. Equal orders keep their
				    // query order, because Collections.sort is stable.
				    return new Integer(t1.itemOrder).compareTo(new Integer(t2.itemOrder));
				  }
	};	
	/**
	 * Builds a depth-first list: each item is followed by its whole subtree, and itemLevel is set
	 * to its depth from 0.
	 */
	public void sortMenuItems(ArrayList<TextBookMenuItem> source, ArrayList<TextBookMenuItem> destination, Integer parent, Integer level)
	{
		Log.d("sortMenuItems", "sortMenuItems: source="+source.size()+ " , " +
								"destination="+destination.size()+", level="+level+" ,parent="+parent);

		ArrayList<TextBookMenuItem> s=new ArrayList<TextBookMenuItem>();
		for (TextBookMenuItem i : source) 
		{
			Log.i("i.parentId==parent", ": "+i.parentId+parent);
			// Compares an int with an Integer, so the Integer is unboxed and the two values are
			// compared.
			if(i.parentId == parent)
			{
				s.add(i);
			}
		}

		Collections.sort(s, ITEM_ORDER);
		
		for (TextBookMenuItem sorted : s) 
		{
			Log.i("sortMenuItems", "sortMenuItems.sorted: " +sorted.label);
		}
		
		for (TextBookMenuItem i : s) 
		{
			i.itemLevel = level;
			destination.add(i);
			
			// Types 1 and 2 are leaves. Every other type is walked as a folder of children, so an
			// item that is its own parent recurses without end.
			boolean isFolder = (i.itemType!=1 && i.itemType!=2);
			if(isFolder)
			{
				Log.i("sortMenuItems", "sortMenuItems.isFolder:" +i.label);
				sortMenuItems(source, destination,i.itemId, level+1);
			}
		}
		
	}
	
	//content
	public TextBookTheory getTheoryForId(int menuId)
	{
		Cursor cursor;
		TextBookTheory theory;
		SQLiteDatabase myDataBase = openDataBase();
		
		cursor = myDataBase.rawQuery("SELECT * FROM app_content WHERE amid=?", new String[] {Integer.toString(menuId)});
		Log.i("SELECT * FROM app_content WHERE amid=", Integer.toString(menuId)+"");
		theory = new TextBookTheory();
		
		if(cursor != null) 
		{
			// With several matching rows, the fields of the last row win. With no rows, an empty
			// theory is returned.
			while (cursor.moveToNext())			
			{
				Log.i("mpike sto gettheoryforid", "mpike sto gettheoryforid");
				theory.contentId = cursor.getInt(cursor.getColumnIndex("contentid"));
				theory.data      = cursor.getString(cursor.getColumnIndex("content_data"));
				theory.menuId    = cursor.getInt(cursor.getColumnIndex("amid"));
				theory.title     = cursor.getString(cursor.getColumnIndex("content_title"));
				Log.i("apotelesma gettheoryforid", "apotelesma gettheoryforid"+ theory.menuId);
				
				if((theory.data.indexOf("Attach||")!=-1))
				{
					Log.i("vrike diaforetiko", "vrike diaforetiko");
					String tString1 = theory.data;
					// skip the "Attach||" prefix
					int loc = 8;
					// Everything after the first 8 characters is used as the path. This assumes
					// the marker stands at the start of the data. Backslashes become slashes so
					// the path works under the unzip folder.
					String tString2 = tString1.substring(loc);
					String tString3 = tString2.replace("\\", "/");
					Log.i("to substring ine", "to substring ine"+ tString3);
					
					theory.path        = DecompressUtil._unzipLoc+"/"+tString3;
					Log.i("vrike diaforetiko kai exo t.path", "vrike diaforetiko kai exo t.path"+theory.path);
				}
				else if(theory.data.indexOf("Attach||")==-1)
				{
					theory.path        = null;
					Log.i("vrike -1", "vrike -1");
				}
			}
			cursor.close();
		}
		else
		{
			Log.i("mpoylo", "mpoylo");
		}
		closeDataBase();	
		Log.i("girnai t", "girnai t"+ theory.data);
		Log.i("girnai t", "girnai t"+ theory.path);
		return theory;
	}
	
	//exercise
	public TextBookExercise getExerciseForId(int menuId)
	{
		Cursor cursor, cursor2, cursor3;
		SQLiteDatabase myDataBase = openDataBase();
		
		cursor = myDataBase.rawQuery("SELECT app_exercise.* FROM app_exercise, app_ex_relation WHERE app_exercise.amid = app_ex_relation.amid AND app_ex_relation.amid = ?", new String[] {Integer.toString(menuId)});
		
		TextBookExercise exercise = new TextBookExercise();
		
		if (cursor != null) 
	    {
			
			// Every matching row fills the same exercise object, so questions from several rows
			// build up in it.
			while (cursor.moveToNext())			
			{
				exercise.exerciseId  = cursor.getInt(cursor.getColumnIndex("exid"));
				exercise.menuId      = cursor.getInt(cursor.getColumnIndex("amid"));
				exercise.description = cursor.getString(cursor.getColumnIndex("ex_descr"));
				exercise.type        = cursor.getInt(cursor.getColumnIndex("compid"));
				Log.i("i.type", "i.type"+exercise.type);
				exercise.singleValue = ("true".equalsIgnoreCase(cursor.getString(cursor.getColumnIndex("single_value"))));
				exercise.direction   = cursor.getString(cursor.getColumnIndex("direction"));
				
				if(exercise.isMultipleChoice()||exercise.isTrueFalse()||exercise.isMatrix()||exercise.isOrder()||exercise.isMarkWords())
				{
					cursor2=myDataBase.rawQuery("SELECT * FROM app_ex_possible_answers WHERE exid =?", new String[] {Integer.toString(exercise.exerciseId)});
					if(cursor2 != null) 
					{
						
						while (cursor2.moveToNext())
						{
							TextBookExerciseQuestion i2 = new TextBookExerciseQuestion();
							
							i2.exerciseId = cursor2.getInt(cursor2.getColumnIndex("exid"));
							i2.answersId  = cursor2.getInt(cursor2.getColumnIndex("paid"));							
							i2.groupId    = cursor2.getInt(cursor2.getColumnIndex("groupid"));
							
							if(exercise.isMarkWords())
							{
								TextBookExerciseQuestion question = i2;
								
								i2.text       = cursor2.getString(cursor2.getColumnIndex("answer_text"));
								
								String tString1 = cursor2.getString(cursor2.getColumnIndex("answer_text"));
								Log.i("text", "text"+tString1);
								Log.i("text.length()", "text.length()"+tString1.length());
								// The long marker is replaced before the short one, because "$#$"
								// is a prefix of "$#$||". They become the control characters U+0001
								// and U+0002, which no text holds, so a literal '&' or '%' stays
								// text: "a $#$||cat$#$ b" becomes "a <U+0001>cat<U+0002> b".
								tString1 = tString1.replace("$#$||", "\u0001");
								
								
								Log.i("text1", "text1"+tString1);
								Log.i("text1.length()", "text1.length()"+tString1.length());
								tString1 = tString1.replace("$#$", "\u0002");
								
								Log.i("text2", "text2"+tString1);
								
								// collect the words enclosed between the two markers
								ArrayList<String> tmpAnswers 	 = new ArrayList<String>();
								// Each pass takes the text between the first opening and the first
								// closing marker and then removes both. "a $#$||cat$#$ $#$||dog$#$ b"
								// gives cat and dog, and leaves "a cat dog b" as the question text.
								while(tString1.contains("\u0001") || tString1.contains("\u0002"))
								{
									Log.i("teleftea1", "teleftea1");
									int loc = tString1.indexOf("\u0001")+1;
									int len = tString1.indexOf("\u0002");
									
									String tString = tString1.substring(loc,len);
									Log.i("tString", "tString"+tString);
									tString1 = tString1.replaceFirst("\u0001", "");
									tString1 = tString1.replaceFirst("\u0002", "");
									Log.i("text3", "text3"+tString1);
									tmpAnswers.add(tString);
								}
								
								for (String x : tmpAnswers) 
								{
									TextBookExerciseAnswer answer = new TextBookExerciseAnswer();
									answer.answerId    = 0;
									answer.answer      = x;
									answer.selected    = false;
									
									question.addAnswer(answer);
								}
								
								question.text = tString1;
								exercise.addQuestion(question);
								
								// Logs the first question only, whatever row was just added.
								for (TextBookExerciseAnswer m : exercise.questions.get(0).answers) 
								{
									Log.i("m.answer", "m.answer"+m.answer);
								}
								
								Log.i("i.questions.get(0).text", "i.questions.get(0).text"+exercise.questions.get(0).text);
							}
							else
							{
								i2.text       = cursor2.getString(cursor2.getColumnIndex("answer_text"));
								Log.i("to TextBookExerciseQuestion i2", "to TextBookExerciseQuestion i2"+i2.text);
							}
							
							// Runs for every exercise type in this branch, so mark-words questions
							// also get correct-answer rows added after their word answers.
							cursor3=myDataBase.rawQuery("SELECT app_ex_correct_answers.*,app_ex_groups.groupname FROM app_ex_correct_answers, app_ex_answer_relation, app_ex_groups WHERE app_ex_answer_relation.paid = ? AND  app_ex_correct_answers.caid = app_ex_answer_relation.caid AND app_ex_correct_answers.groupid = app_ex_groups.groupid", new String[] {Integer.toString(i2.answersId)});
							
							if(cursor3 != null) 
							{
								
								while (cursor3.moveToNext())
								{
									TextBookExerciseAnswer     i3           = new TextBookExerciseAnswer();
									i3.answerId    = cursor3.getInt(cursor3.getColumnIndex("caid"));
									
									if(exercise.isTrueFalse())
									{
										i3.text        = cursor3.getString(cursor3.getColumnIndex("groupname"));
									}
									else if(exercise.isMatrix())
									{
										i3.fieldName   = cursor3.getString(cursor3.getColumnIndex("groupname"));
									}
									else if(exercise.isMultipleChoice()) 
									{
										i3.text = cursor3.getString(cursor3.getColumnIndex("label"));
										Log.i("to TextBookExerciseAnswer i3", "to TextBookExerciseAnswer i3"+i3.text);
									}

									i3.answer      = cursor3.getString(cursor3.getColumnIndex("answer_text"));
									i3.selected    = false;
									i2.addAnswer(i3);
									if(exercise.isMatrix())
										Log.i("i3.answer", "i3.answer"+i3.answer.toString());
								}
								cursor3.close();
								// A question is added only when its cursor3 is not null.
								// Mark-words questions are already added above.
								if(!exercise.isMarkWords())
									exercise.addQuestion(i2);
							}
						}
						cursor2.close();
					}
				}
				else if (exercise.isMatch())
				{
					Log.i("psaxni gia match", "psaxni gia match");
					// Joins each possible answer to its correct-answer id, so answersId holds caid
					// for matching against the answer pool below.
					cursor2=myDataBase.rawQuery("SELECT app_ex_possible_answers.* ,app_ex_answer_relation.caid FROM app_ex_possible_answers, app_ex_answer_relation WHERE app_ex_possible_answers.exid = ? AND app_ex_possible_answers.paid = app_ex_answer_relation.paid", new String[] {Integer.toString(exercise.exerciseId)});
					
					if(cursor2 != null) 
					{
						while (cursor2.moveToNext())
						{
							TextBookExerciseQuestion i2 = new TextBookExerciseQuestion();
							
							i2.exerciseId = exercise.exerciseId;
							i2.answersId  = cursor2.getInt(cursor2.getColumnIndex("caid"));							
							i2.text       = cursor2.getString(cursor2.getColumnIndex("answer_text"));							
							exercise.addQuestion(i2);
							
							
							Log.i("match.quest.text", "match.quest.text"+i2.text);
							Log.i("i2.answersId", "i2.answersId"+i2.answersId);
						}
						cursor2.close();
					}
					
					cursor2=myDataBase.rawQuery("SELECT * FROM app_ex_correct_answers WHERE exid = ?", new String[] {Integer.toString(exercise.exerciseId)});
					
					if(cursor2 != null) 
					{
						while (cursor2.moveToNext())
						{
							TextBookExerciseAnswer i3 = new TextBookExerciseAnswer();
							
							i3.answerId    = cursor2.getInt(cursor2.getColumnIndex("caid"));
							i3.answer      = cursor2.getString(cursor2.getColumnIndex("answer_text"));
							i3.selected    = false;
							
							Log.i("i3.answerId", "i3.answerId"+i3.answerId);
							Log.i("match.answer.answer", "match.answer.answer"+i3.answerId);
							
							// The answer pool is created lazily, so an exercise with no rows
							// leaves answers null.
							if(exercise.answers == null)
								exercise.answers = new ArrayList<TextBookExerciseAnswer>();

							exercise.answers.add(i3);	
						}
						cursor2.close();
					}
				}
				else if(exercise.isFillBlanks()||exercise.isDragNDrop())
				{
					Log.i("psaxni gia isFillBlanks i gia dragndrop", "psaxni gia isFillBlanks i gia dragndrop");
					cursor2=myDataBase.rawQuery("SELECT * FROM app_ex_possible_answers WHERE exid = ?", new String[] {Integer.toString(exercise.exerciseId)});
					
					if(cursor2 != null) 
					{
						while (cursor2.moveToNext())
						{
							TextBookExerciseAnswer a = new TextBookExerciseAnswer();
							
							a.answerId = cursor2.getInt(cursor2.getColumnIndex("paid"));
							a.text     = cursor2.getString(cursor2.getColumnIndex("answer_text"));
							a.selected = false;
							Log.i("a.text", "a.text"+a.text);

							if(exercise.answers == null)
								exercise.answers = new ArrayList<TextBookExerciseAnswer>();
							
							exercise.answers.add(a);
						}
						cursor2.close();
					}
					
					cursor2=myDataBase.rawQuery("SELECT * FROM app_ex_correct_answers WHERE exid =?", new String[] {Integer.toString(exercise.exerciseId)});
					if(cursor2 != null) 
					{
						while (cursor2.moveToNext())
						{
							String text  = cursor2.getString(cursor2.getColumnIndex("answer_text"));
							
							Log.i("text", "text"+text);
							Log.i("text.length()", "text.length()"+text.length());
							text = text.replace("$#$||", "\u0001");
							// Each marked word becomes a line start followed by '['. Its closing
							// marker becomes ']'. For example "x $#$||a$#$ y" becomes "x \r[a] y".
							// The markers pass through U+0001 and U+0002, which no text holds, so a
							// literal '&' or '%' stays text.
							text = text.replace("\u0001", "\r[");
							
							Log.i("text1", "text1"+text);
							Log.i("text1.length()", "text1.length()"+text.length());
							
							text = text.replace("$#$", "\u0002");
							text = text.replace("\u0002", "]");
							// Only the first '\r' is dropped, so the text before the first blank
							// and that blank form the first part. Each later blank begins a new
							// part.
							text = text.replaceFirst("\r", "");
							String tmpQuestions[] = text.split("\r");
							
							ArrayList<String> tmpAnswersArrayList = new ArrayList<String>();
							
							for (int i = 0; i < tmpQuestions.length; i++) 
							{
								tmpAnswersArrayList.add(tmpQuestions[i]);
							}							
							
							for (int i = 0; i < tmpQuestions.length; i++) 
							{
								TextBookExerciseQuestion question = new TextBookExerciseQuestion();
								
								question.exerciseId = exercise.exerciseId;
								question.text       = tmpQuestions[i];
								
								// Each part gets one copy of every possible answer. The inner loop
								// breaks after one pass, so the parts only decide whether copies
								// are made, not how many.
								for (TextBookExerciseAnswer g : exercise.answers) 
								{
									// adds one copy of each possible answer when there is at least one question part
									for (String answer : tmpAnswersArrayList) 
									{
										TextBookExerciseAnswer i3 = new TextBookExerciseAnswer();
										
										i3.answerId = g.answerId;
										i3.selected = false;
										i3.answer   = g.text ;
										
										question.addAnswer(i3);
										break;
									}
								}
								
								exercise.addQuestion(question);
							}
							
							for (TextBookExerciseQuestion h : exercise.questions) 
							{
								Log.i("h.text", "h.text"+h.text);
								
								for (TextBookExerciseAnswer g : h.answers) 
								{
									Log.i("g.answer", "g.answer"+g.answer);
									Log.i("g.text", "g.text"+g.text);
								}
								
							}
						}
						cursor2.close();
					}
				}				
			}
			cursor.close();	
			closeDataBase();
			return exercise;
		}
		// This is reached only when the cursor is null, and then the database is left open.
		return exercise;
		
	}

}
