package app.exceptions

/**
 * Thrown when a null value is cast to a non-null type.
 * */
class NullCastException : ClassCastException("null cannot be cast to non-null type T") {

}
