/*
 * One answer option, linked to its question and, through that question, to the exercise, whose
 * type decides how the selected flag changes. The selection methods need question to be set, as
 * addAnswer does, and that question to be linked to an exercise.
 */
package com.tallelor.android.edu.player;

public class TextBookExerciseAnswer {
	
	private TextBookExerciseQuestion question;
	final String CORRECT_ANSWER = "true";
	final String WRONG_ANSWER = "false";
	public int answerId;
	public String answer;
	public String text;
	public String fieldName;
	public Boolean selected;

	public TextBookExerciseQuestion getQuestion() {
		
		return question;
	}

	public void setQuestion(TextBookExerciseQuestion question) {
		this.question = question;
	}

	public int getAnswerId() {
		return answerId;
	}

	public void setAnswerId(int answerId) {
		this.answerId = answerId;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	
	public Boolean getSelected() {
		return selected;
	}
	
	public void setMultAnsSelected(Boolean selected) {
		// Changes only this answer, and only for true/false or multiple-choice exercises; for
		// other types, selected stays unchanged.
		if(question.getExercise().isTrueFalse()||question.getExercise().isMultipleChoice()) {
			this.selected = selected;
		}
	}
	
	public void setSelected(Boolean selected) {
		// For these two types, the sibling answers are cleared first, so at most one answer in the
		// question stays selected; for other types, only this answer is set.
		if(question.getExercise().isTrueFalse()||question.getExercise().isMultipleChoice()) { 
			for (TextBookExerciseAnswer answer : question.getAnswers()) {
				answer.selected = false;
			}
		}
		this.selected = selected;
	}

	public void clearSelected() {
		
		if(question.getExercise().isTrueFalse() || question.getExercise().isMultipleChoice()){
			for(TextBookExerciseAnswer ans : question.getAnswers()){
				ans.selected = false;
			}
		}else
			return;
	}
	public Boolean isCorrectAnswer(String answer) {
		return this.answer.equalsIgnoreCase(answer);
	}

	/**
	 * Case is ignored, so "TRUE" counts as correct; answer must be non-null.
	 */
	public Boolean isCorrect() {
		return answer.equalsIgnoreCase(CORRECT_ANSWER);
	}

	public Boolean isFalse() {
		return answer.equalsIgnoreCase(WRONG_ANSWER);
	}
}
