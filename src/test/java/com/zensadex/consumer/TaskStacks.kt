package com.zensadex.consumer

import android.app.TaskStackBuilder
import android.content.Context
import android.os.Bundle
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers

/**
 * TaskStackBuilder starts its stack as the context's user, which Robolectric passes to a system
 * that does nothing; this starts it through the context's startActivities, which Robolectric
 * records, in order. Use with @Config(shadows = [TaskStacks::class]).
 */
@Implements(TaskStackBuilder::class)
class TaskStacks {
    @RealObject
    lateinit var builder: TaskStackBuilder

    @Implementation
    fun startActivities(options: Bundle?) {
        ReflectionHelpers.getField<Context>(builder, "mSourceContext").startActivities(builder.intents, options)
    }
}
