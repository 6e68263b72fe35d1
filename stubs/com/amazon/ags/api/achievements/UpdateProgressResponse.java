// Stand-in for Amazon GameCircle's UpdateProgressResponse: not the real library; carries nothing.
package com.amazon.ags.api.achievements;

public class UpdateProgressResponse {
}
