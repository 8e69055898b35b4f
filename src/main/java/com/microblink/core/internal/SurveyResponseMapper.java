/*
 * Converts server survey responses into Survey objects: each survey's questions are mapped with
 * their position data, and multiple-choice questions also get their answers mapped. Every list
 * mapper here returns null for null or empty input, and that null reaches the built objects
 * unchanged, e.g. a survey with no questions gets null questions.
 */
package com.microblink.core.internal;

import com.microblink.core.Survey;
import com.microblink.core.SurveyAnswer;
import com.microblink.core.SurveyQuestion;
import com.microblink.core.SurveyQuestionType;
import com.microblink.core.internal.services.SurveyAnswerResponse;
import com.microblink.core.internal.services.SurveyQuestionResponse;
import com.microblink.core.internal.services.SurveyResponse;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class SurveyResponseMapper {

    /**
     * Copies each answer's server id, next question index and text into a SurveyAnswer, keeping
     * input order.
     */
    @Nullable
    public final List<SurveyAnswer> mapAnswers(@Nullable List<SurveyAnswerResponse> array) {
        if (CollectionUtils.isNullOrEmpty(array)) {
            return null;
        }

        final List<SurveyAnswer> answers = new ArrayList<>();

        //noinspection Java8ListReplaceAll
        for (SurveyAnswerResponse answer : array) {
            answers.add(
                    SurveyAnswer.newBuilder()
                            .id(answer.serverId())
                            .nextQuestionIndex(answer.nextQuestionIndex())
                            .text(answer.text())
                            .build()
            );
        }

        return answers;
    }

    @Nullable
    public final List<SurveyQuestion> mapQuestions(@Nullable List<SurveyQuestionResponse> array) {
        if (CollectionUtils.isNullOrEmpty(array)) {
            return null;
        }

        final List<SurveyQuestion> questions = new ArrayList<>();

        //noinspection Java8ListReplaceAll
        for (int i = 0, max = array.size(); i < max; i += 1) {
            SurveyQuestionResponse question = array.get(i);
            SurveyQuestionType type = SurveyQuestionType.parseFromValue(question.type());
            SurveyQuestion.Builder builder = SurveyQuestion.newBuilder();

            final List<SurveyAnswerResponse> answers = question.answers();
            // Answers are attached only to multiple-choice questions with a non-empty list; other
            // types are built without any call to answers.
            if (type == SurveyQuestionType.MULTIPLE_CHOICE) {
                if (!CollectionUtils.isNullOrEmpty(answers)) {
                    builder.answers(mapAnswers(answers));
                }
            }

            // With three questions, they get indices 0, 1 and 2, only index 2 is flagged last, and
            // each records a total of 3.
            questions.add(builder.myIndex(i)
                          .lastQuestion(i == array.size() - 1)
                          .nextQuestionIndex(question.nextQuestionIndex())
                          .serverId(question.serverId())
                          .text(question.text())
                          .type(type)
                          .totalNumberOfQuestions(array.size())
                          .multipleAnswers(question.multipleAnswers())
                          .build()
            );
        }

        return questions;
    }

    @Nullable
    public List<Survey> map(@Nullable List<SurveyResponse> rest) {
        if (CollectionUtils.isNullOrEmpty(rest)) {
            return null;
        }

        final List<Survey> surveys = new ArrayList<>();

        //noinspection Java8ListReplaceAll
        for (SurveyResponse survey : rest) {
            // A null element maps to a null Survey, so the output can contain nulls and always has
            // the input's size.
            surveys.add(map(survey));
        }

        return surveys;
    }

    @Nullable
    public Survey map(@Nullable SurveyResponse rest) {
        if (rest == null) {
            return null;
        }

        // Questions come from mapQuestions, so they are null when the response has none.
        return Survey.newBuilder()
                .serverId(rest.serverId())
                .slug(rest.slug())
                .rewardValue(rest.rewardValue())
                .questions(mapQuestions(rest.questions()))
                .build();
    }
}
