/*
 * Three singleton states, loading, success and error, that carry no data.
 */
package app.lookbook.model

sealed class LookbookState {
    object LoadingState : LookbookState()
    object SuccessState : LookbookState()
    object ErrorState : LookbookState()
}
