// Stand-in for the Recognizer library's Content: what one recognition step hands to the next.
package Recognizer;

public interface Content {
}
