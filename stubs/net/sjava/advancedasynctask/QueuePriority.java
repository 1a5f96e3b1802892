// Small replacement for AdvancedAsyncTask (QueuePriority): waiting tasks of a higher priority start first.
package net.sjava.advancedasynctask;

public enum QueuePriority {
    MEDIUM, HIGH, HIGHEST
}
