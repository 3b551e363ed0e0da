package com.example

/** Result of a flush. */
enum class FlushOutcome { Completed, Retry }
