/*
 * One question with its text, ids and answer options, linked to its parent exercise. addAnswer
 * links each added answer back to this question, which the answers' selection methods rely on;
 * setAnswers stores a list without setting those links.
 */
package com.tallelor.android.edu.player;

import java.util.ArrayList;

public class TextBookExerciseQuestion {
		
	private TextBookExercise exercise;
	/**
	 * A plain id, kept apart from the exercise reference; setExercise does not set it.
	 */
	public int exerciseId;
	public int groupId;
	public int answersId;
	public String text;
	
	public ArrayList<TextBookExerciseAnswer> answers;

	public TextBookExercise getExercise() {
		return exercise;
	}

	public void setExercise(TextBookExercise exercise) {
		this.exercise = exercise;
	}
	
	public void addAnswer(TextBookExerciseAnswer answer) {
		// Created on the first add, so answers stays null until then.
		if (answers == null) {
			answers = new ArrayList<TextBookExerciseAnswer>();
		}
		answer.setQuestion(this);
		answers.add(answer);
	}

	public ArrayList<TextBookExerciseAnswer> getAnswers() {
		return answers;
	}

	public void setAnswers(ArrayList<TextBookExerciseAnswer> answers) {
		this.answers = answers;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public int getAnswersId() {
		return answersId;
	}

	public void setAnswersId(int answersId) {
		this.answersId = answersId;
	}

	public int getGroupId() {
		return groupId;
	}

	public void setGroupId(int groupId) {
		this.groupId = groupId;
	}
}
