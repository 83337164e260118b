/*
 * Flattens an exercise into one list of texts, each question followed by its answers. It also
 * fills the static questORansw with a matching flag for each entry: 1 for a question, 0 for an
 * answer, and each call replaces that list. For Q1 with answers A1 and A2, then Q2 with none, the
 * texts are Q1, A1, A2, Q2 and the flags are 1, 0, 0, 1.
 */
package com.tallelor.android.edu.player;

import com.tallelor.android.util.Log;

import java.util.ArrayList;

public class TextBookExerciseUtil {

	public static ArrayList<Integer> questORansw;
	
	public static ArrayList<String> initExercise(TextBookExercise exercise) {
		final ArrayList<String> tfMultList = new ArrayList<String>();
		   questORansw = new ArrayList<Integer>();
		// exercise.questions must be non-null at this point.
		Log.i("exercise.questions.size()", "exercise.questions.size()" + exercise.questions.size());
		Integer testi = 1;
		for (int index = 0; index < exercise.questions.size(); index++) {
			TextBookExerciseQuestion question = exercise.questions.get(index);
			tfMultList.add(question.text);
			testi = 1;
			questORansw.add(testi);
			// A question with no answers list contributes only its own entry.
			for (int index2 = 0; question.answers != null && index2 < question.answers.size(); index2++) {
				testi = 0;
				questORansw.add(testi);
				TextBookExerciseAnswer answer = question.answers.get(index2);
				tfMultList.add(answer.text);

			}
		}
		for (int index = 0; index < tfMultList.size(); index++) {
			Log.i("tfMultList", "tfMultList" + tfMultList.get(index));
			Log.i("questORansw.get(i)", "questORansw.get(i)" + questORansw.get(index));
		}
		return tfMultList;

	}

	   
	
}
