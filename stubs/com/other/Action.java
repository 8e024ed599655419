/* Stand-in for the bug-tracking server: a page the server runs before it renders that page's template. */
package com.other;

public interface Action
{
    void process(Request req);
}
