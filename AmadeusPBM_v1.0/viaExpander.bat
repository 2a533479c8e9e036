java -cp ../target/classes standin.Amadeus
