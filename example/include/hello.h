#define HELLO_TEXT "Hello from include"
