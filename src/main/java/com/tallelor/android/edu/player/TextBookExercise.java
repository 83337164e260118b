/*
 * Holds one exercise: its ids, text, type code, and lists of questions and answers. The is*
 * methods compare the int type against the fixed codes below, and TextBookExerciseAnswer uses
 * isTrueFalse and isMultipleChoice to decide how selection behaves. addQuestion links each
 * question back to this exercise; a list passed to setQuestions is stored as given, and no links
 * are set.
 */
package com.tallelor.android.edu.player;

import java.util.ArrayList;

public class TextBookExercise {

	/**
	 * These are the type codes matched against type; if type equals none of them, every is* method
	 * returns false.
	 */
	final int TYPE_MARKWORDS 	 = 2;
	final int TYPE_TRUEFALSE 	 = 5;
	final int TYPE_FILLBLANKS 	 = 6;
	final int TYPE_MATRIX 	 	 = 8;
	final int TYPE_DRAGNDROP 	 = 10;
	final int TYPE_MULTIPLECHOICE= 12;
	final int TYPE_ORDER 		 = 17;
	final int TYPE_MATCH 		 = 11;

	public int exerciseId;
	public int menuId;
	public String description;
	public int type;
	public Boolean singleValue;
	public String direction;
	/**
	 * Answers at the exercise level, separate from each question's own answers list.
	 */
	public ArrayList<TextBookExerciseAnswer> answers;
	public ArrayList<TextBookExerciseQuestion> questions;
	
	public ArrayList<TextBookExerciseAnswer> getAnswers() {
		
		return answers;
	}

	public void setAnswers(ArrayList<TextBookExerciseAnswer> answers) {
		this.answers = answers;
	}

	public void addQuestion(TextBookExerciseQuestion question) {
		
		// The list is created on the first add, so questions stays null until then.
		if (questions == null) {
			questions = new ArrayList<TextBookExerciseQuestion>();
		}
		// Answers reach the exercise through this link, so the selection logic needs it to be set.
		question.setExercise(this);
		questions.add(question);
	}

	public int getExerciseId() {
		return exerciseId;
	}

	public void setExerciseId(int exerciseId) {
		this.exerciseId = exerciseId;
	}

	public int getMenuId() {
		return menuId;
	}

	public void setMenuId(int menuId) {
		this.menuId = menuId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
	
	public Boolean getSingleValue() {
		return singleValue;
	}

	public void setSingleValue(Boolean singleValue) {
		this.singleValue = singleValue;
	}

	public String getDirection() {
		return direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public Boolean isMarkWords() {
		return type == TYPE_MARKWORDS?true:false;
	}

	public Boolean isTrueFalse() {
		return type == TYPE_TRUEFALSE?true:false;
	}

	public Boolean isFillBlanks() {
		return type == TYPE_FILLBLANKS?true:false;
	}

	public Boolean isMatrix() {
		return type == TYPE_MATRIX?true:false;
	}

	public Boolean isDragNDrop() {
		return type == TYPE_DRAGNDROP?true:false;
	}

	public Boolean isMultipleChoice() {
		return type == TYPE_MULTIPLECHOICE?true:false;
	}

	public Boolean isOrder() {
		return type == TYPE_ORDER?true:false;
	}

	public Boolean isMatch() {
		return type == TYPE_MATCH?true:false;
	}

	public ArrayList<TextBookExerciseQuestion> getQuestions() {
		
		return questions;
	}

	public void setQuestions(ArrayList<TextBookExerciseQuestion> questions) {
		this.questions = questions;
	}
}
