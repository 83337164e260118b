/*
 * Lays an exercise out as a grid flattened into one adapter list. The first row is a blank corner
 * cell plus one label per answer; then each question gets a row of its text followed by one cell
 * per answer. getCount and getItem walk the questions in the same order so their positions agree,
 * and getView picks which of the three views in a matrix_list_items row to show from the item type
 * and position. Answer cells take typed text through a key listener that writes it into the
 * answer's text field; in verify mode each answer cell is also colored by whether that text is
 * correct.
 */
package com.tallelor.android.edu.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.tallelor.android.edu.player.TextBookExercise;
import com.tallelor.android.edu.player.TextBookExerciseAnswer;
import com.tallelor.android.edu.player.TextBookExerciseQuestion;
import com.tallelor.android.util.Log;
import com.tallelor.rrsheth.R;

public class TextBookMatrixAdapter extends BaseAdapter{


    private TextBookExercise exercise;
    
    private LayoutInflater inflater;
    private Activity parentActivity;
    private Boolean verifyMode;
    /**
     * Scratch holder for the text read by the key listeners, shared by every row.
     */
    private String tmpstrin;
   
    public TextBookMatrixAdapter(Activity parentActivity, TextBookExercise currentExercise, Boolean vrfyMode) {
        this.parentActivity = parentActivity;
        this.exercise = currentExercise;

        inflater = (LayoutInflater) parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        verifyMode=vrfyMode;
    }

    public View getView(final int pos, View convertView, ViewGroup parent) {
        View view = null;
        // Verify and non-verify binding match, apart from how Enter is handled and the green or
        // red coloring at the end.
        if (verifyMode==true){
        if (convertView==null) {
            view = inflater.inflate(R.layout.matrix_list_items, parent, false);
        } else {
            view = convertView;
        }

        view.setBackgroundColor(Color.TRANSPARENT);

        final TextView textViewA = (TextView) view.findViewById(R.id.matrixAnswText);
        final TextView textViewQ = (TextView) view.findViewById(R.id.matrixQuestText);
        final EditText textViewUA = (EditText) view.findViewById(R.id.matrixUserAnswerText);
        // The column count comes from question 0, so at least one question is needed, and
        // positions line up only when every question has as many answers as it. With 3 answers,
        // columns is 4: the corner plus three labels.
        int columns = 1 + exercise.questions.get(0).answers.size();
        int rows = 1 + exercise.questions.size();
        Log.i("ta columns ine","ta columns ine" +columns);
        
        // Set on every bind, so a recycled row's listener writes to the answer at the current pos
        // rather than the row it showed before.
        textViewUA.setOnKeyListener(new OnKeyListener() {
			  
			  public boolean onKey(View v, int keyCode, KeyEvent event) {
				  // Reacts only to the key-down of Enter, so one press stores the text once.
				  if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
				  
				  {
					  Log.i("started with position","started with position" +pos);
					  
					  // v is the EditText the listener is attached to, so this lookup returns that
					  // same field.
					  EditText textViewUA = (EditText)v.findViewById(R.id.matrixUserAnswerText);
					  
					  tmpstrin=textViewUA.getText().toString().trim();
					  
					  Log.i("to string ine","to string ine" +tmpstrin);
					  Object eItem = getItem(pos);
					  ((TextBookExerciseAnswer)eItem).text = tmpstrin;
					  // Redraws the list so the coloring below runs again with the new text.
					  TextBookMatrixAdapter.this.notifyDataSetChanged();
					  
					  return true;
				  }
				  
				  else
					  return false;
				  
			  }

			});

		Log.i("to ppos ine","to ppos ine" + pos);
        
        Object eItem = getItem(pos);
       
        
        if (eItem != null) {
        	
        	// Question cells show only the question text, in the first column of their row.
        	if(eItem instanceof TextBookExerciseQuestion) {
        		Log.i("clicked cell","TextBookExerciseQuestion="+((TextBookExerciseQuestion)eItem).getText());

        		textViewQ.setText(((TextBookExerciseQuestion)eItem).getText());
        		textViewA.setVisibility(View.GONE);
        		textViewUA.setVisibility(View.GONE);
                
        	} else if(eItem instanceof TextBookExerciseAnswer) {
        		// Positions after columns are answer cells inside question rows and get the
        		// editable field, filled with any stored text. Example with 3 answers: 0 is the
        		// corner, 1 to 3 are labels, 4 is question one and 5 to 7 are its answers.
        		if (pos > columns){
        			Log.i("clicked cell","TextBookExerciseAnswer="+((TextBookExerciseAnswer)eItem).getText());

        			textViewUA.setVisibility(View.VISIBLE);
        			if(((TextBookExerciseAnswer)eItem).text!=null)
        				textViewUA.setText(((TextBookExerciseAnswer)eItem).text.toString());
        			textViewQ.setVisibility(View.GONE);
        			textViewA.setVisibility(View.GONE);
                    
        		}
        		else{
        			// Position 0 is the corner cell; getItem returns the first answer there as
        			// well, so the label is blanked by hand.
        			if (pos == 0){
        				Log.i("cool mpike","cool mpike");
        				textViewUA.setVisibility(View.GONE);
        				textViewQ.setVisibility(View.GONE);
        				textViewA.setText("");
        				textViewA.setVisibility(View.VISIBLE);
        			}
        			else{
        			// Header cells 1 to columns-1 label their column with the answer's fieldName.
        			Log.i("clicked cell","TextBookExerciseAnswer="+((TextBookExerciseAnswer)eItem).getText());
        			textViewA.setText(((TextBookExerciseAnswer)eItem).fieldName);
        			textViewQ.setVisibility(View.GONE);
        			textViewUA.setVisibility(View.GONE);
        			}
        			
        		}
        		
        	// Runs for every answer cell, header ones included, though their field is hidden.
        	// Green needs stored text that isCorrectAnswer accepts; no text, or text it rejects,
        	// gives red.
        	if ((((TextBookExerciseAnswer)eItem).text != null) && (((TextBookExerciseAnswer)eItem).isCorrectAnswer(((TextBookExerciseAnswer)eItem).text.toString())))
        		textViewUA.setBackgroundColor(Color.GREEN);
        	else if ((((TextBookExerciseAnswer)eItem).text == null) || (!((TextBookExerciseAnswer)eItem).isCorrectAnswer(((TextBookExerciseAnswer)eItem).text.toString())))
        		textViewUA.setBackgroundColor(Color.RED);
            
        	}

            
        }
        
        
        
    }
        else{
        	if (convertView==null) {
                view = inflater.inflate(R.layout.matrix_list_items, parent, false);
            } else {
                view = convertView;
            }

            view.setBackgroundColor(Color.TRANSPARENT);

            final TextView textViewA = (TextView) view.findViewById(R.id.matrixAnswText);
            final TextView textViewQ = (TextView) view.findViewById(R.id.matrixQuestText);
            final EditText textViewUA = (EditText) view.findViewById(R.id.matrixUserAnswerText);
            int columns = 1 + exercise.questions.get(0).answers.size();
            int rows = 1 + exercise.questions.size();
            Log.i("ta columns ine","ta columns ine" +columns);
            
            textViewUA.setOnKeyListener(new OnKeyListener() {
    			  
    			  public boolean onKey(View v, int keyCode, KeyEvent event) {
    				  // Outside verify mode any Enter event, key-down or key-up, stores the
    				  // trimmed text.
    				  if (keyCode == KeyEvent.KEYCODE_ENTER) 
    				  
    				  {
    					  Log.i("started with position","started with position" +pos);
    					  
    					  EditText textViewUA = (EditText)v.findViewById(R.id.matrixUserAnswerText);
    					  
    					  tmpstrin=textViewUA.getText().toString().trim();
    					  
    					  Log.i("to string ine","to string ine" +tmpstrin);
    					  Object eItem = getItem(pos);
    					  ((TextBookExerciseAnswer)eItem).text = tmpstrin;
    					  // The notify goes to a newly built adapter that no list holds, so this
    					  // list is not redrawn by it; the stored text appears when the cell is
    					  // next bound.
    					  TextBookMatrixAdapter adapter = new TextBookMatrixAdapter(parentActivity,exercise,false);
    					  adapter.notifyDataSetChanged();
    					  
    					  return true;
    				  }
    				  
    				  else
    					  return false;
    				  
    			  }

    			});

    		Log.i("to ppos ine","to ppos ine" + pos);
            
            Object eItem = getItem(pos);
           
            
            // Same show and hide rules as verify mode, without coloring the answer field.
            if (eItem != null) {
            	
            	if(eItem instanceof TextBookExerciseQuestion) {
            		Log.i("clicked cell","TextBookExerciseQuestion="+((TextBookExerciseQuestion)eItem).getText());
    
            		textViewQ.setText(((TextBookExerciseQuestion)eItem).getText());
            		textViewA.setVisibility(View.GONE);
            		textViewUA.setVisibility(View.GONE);
                    
            	} else if(eItem instanceof TextBookExerciseAnswer) {
            		if (pos > columns){
            			Log.i("clicked cell","TextBookExerciseAnswer="+((TextBookExerciseAnswer)eItem).getText());
    
            			textViewUA.setVisibility(View.VISIBLE);
            			if(((TextBookExerciseAnswer)eItem).text!=null)
            				textViewUA.setText(((TextBookExerciseAnswer)eItem).text.toString());
            			textViewQ.setVisibility(View.GONE);
            			textViewA.setVisibility(View.GONE);
                        
            		}
            		else{
            			if (pos == 0){
            				Log.i("cool mpike","cool mpike");
            				textViewUA.setVisibility(View.GONE);
            				textViewQ.setVisibility(View.GONE);
            				textViewA.setText("");
            				textViewA.setVisibility(View.VISIBLE);
            			}
            			else{
            			Log.i("clicked cell","TextBookExerciseAnswer="+((TextBookExerciseAnswer)eItem).getText());
            			textViewA.setText(((TextBookExerciseAnswer)eItem).fieldName);
            			textViewQ.setVisibility(View.GONE);
            			textViewUA.setVisibility(View.GONE);
            			}
            			
            		}
            
                
            	}
    
                
            }
        	
        	
        }
        return view;
    }

    @Override
    public int getCount() {
        // Starts at 1 for the corner cell. The first loop adds the answer count of the first
        // question that has answers, which is the header labels; the second adds one per question
        // and one per answer. Example: two questions with three answers each give 1 + 3 + 2 * (1 +
        // 3) = 12.
        int count = 1;
        Boolean first = false;
        

        // header row: the answers of the first question that has any, plus the corner cell
        for (TextBookExerciseQuestion question : exercise.questions) {
        	
        	Log.i("q.text","q.text"+question.text);
            // first turns true only inside the answer loop, so questions without answers are
            // passed over until one has some.
            if (first == false){
            	for (TextBookExerciseAnswer answer : question.answers) {
            		first = true;
            		count++;
            	}
            }
            
        }
        for (TextBookExerciseQuestion question : exercise.questions) {
        	count++;
            for (TextBookExerciseAnswer answer : question.answers){
            	count++;
            }
        }
        
       Log.i("getCount","getCount"+count);
       return count;
       
    }

    @Override
    public Object getItem(int index) {
        Log.i("textBookItemAtIndex","textBookItemAtIndex.index="+index);
        int currentCounter = 0;
        Boolean first = false;

        // header row: index 0 is the corner cell, then one cell per answer
        for (TextBookExerciseQuestion question : exercise.questions) {
        	
        	Log.i("q.text","q.text"+question.text);
            if (first == false){
            	for (TextBookExerciseAnswer answer : question.answers) {
            		// Each header answer is checked before and after the counter moves, so index 0
            		// and index 1 both return the first answer and index k returns answer k-1.
            		// With 3 answers, 0 and 1 give a0, 2 gives a1 and 3 gives a2, and the counter
            		// ends at 3, the last header index.
            		first = true;
            		if (currentCounter == index)
            			return answer;
            		currentCounter++;
            		if (currentCounter == index)
            			return answer;
            		}
            }
            
        }
        
       for (TextBookExerciseQuestion question: exercise.questions) {
            // Body cells continue from the last header index: with 3 header answers, question one
            // is at 4, its answers at 5 to 7, and question two at 8. This matches getCount's total
            // when some question has answers.
            currentCounter++;
            if (currentCounter==index) { // return the question
            	TextBookExerciseQuestion curQuest = question;
                return curQuest;
            }
            for (TextBookExerciseAnswer ans : question.answers){
                currentCounter++;
                if (currentCounter == index){
                	TextBookExerciseAnswer curAns = ans;
                    return curAns;
                }
            }
           
        }
       Log.i("teliko cur adapt ine","teliko cur adapt ine"+currentCounter);
       // Reached for indices beyond the grid, and for index 0 when no question has answers, since
       // the header loop then covers no position.
       return null;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getItemViewType(int pos) {
        return Adapter.IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

}
