package com.melmetro.models

import com.melmetro.app.R
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AnswerJsonAdapterTest {
    private val moshi = Moshi.Builder().build()

    @Test
    fun answerRoundTripsThroughItsGeneratedAdapter() {
        val adapter = moshi.adapter(Answer::class.java)
        val answer = adapter.fromJson("""{"answer":"Blue","id":"a1","valid":true,"extra":1}""")!!
        assertEquals(Answer("Blue", "a1", true), answer)
        assertEquals("""{"answer":"Blue","id":"a1","valid":true}""", adapter.toJson(answer))
        // the app's resources are linked and loaded
        assertEquals("Melmetro", RuntimeEnvironment.getApplication().getString(R.string.app_name))
    }

    @Test
    fun missingOrNullFieldsAreRefused() {
        val adapter = moshi.adapter(Answer::class.java)
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"answer":"Blue","id":"a1"}""") }
        assertThrows(JsonDataException::class.java) { adapter.fromJson("""{"answer":null,"id":"a1","valid":false}""") }
    }
}
